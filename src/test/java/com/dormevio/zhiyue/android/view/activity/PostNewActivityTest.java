/*
 * Robolectric tests of the V2 and V3 post screens, the community list that opens V3, and
 * DraftUploadService, all run against the stub server. The helpers open activities through their
 * full setup, click the latest dialog, and feed back camera or gallery results. Because a started
 * service does not run by itself under Robolectric, runService builds the next started service and
 * runs it by hand. The tests cover the text counter, picking and removing a picture, selection of
 * SNS vendor targets, sending a post, and the draft dialog shown on close.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StubServerTest;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PostNewActivityTest extends StubServerTest {

	private static ZhiyueApplication app() {
		return (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * These are the stub server's valid credentials; after this, the model holds the user named
	 * demo.
	 */
	private static void login() throws Exception {
		app().getZhiyueModel().login("demo", "demo123", null);
	}

	/**
	 * setup() takes the activity through create, start and resume, so views and listeners are
	 * ready when it returns.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This reads back the resource id the ImageView's drawable was created from, so tests can
	 * compare it with R.drawable ids.
	 */
	private static int res(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The looper is idled after the click so that work posted by the dialog handler has finished
	 * before the test asserts.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The intent is taken from the queue of started services, so this fails unless the code under
	 * test started DraftUploadService beforehand.
	 */
	private static void runService() {
		Robolectric.buildService(DraftUploadService.class, shadowOf(app()).getNextStartedService()).create()
				.startCommand(0, 1);
	}

	/**
	 * An 8x8 PNG in the cache directory supplies a real decodable file for gallery results and
	 * drafts.
	 */
	private static String png() throws Exception {
		File f = new File(app().getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Picks a picture in V3 as the gallery answers. */
	private static void album(PostNewV3Activity a) throws Exception {
		// Item 1 of the picture dialog is the gallery choice, which the next line confirms through
		// the GET_CONTENT action.
		a.findViewById(R.id.share_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png()))));
	}

	private static ListView list(Activity a) {
		return ((LoadMoreListView) a.findViewById(R.id.main_list)).getRefreshableView();
	}

	@Test
	public void counterShowsTextLength() {
		for (Class<? extends PostNewActivityBase> c : List.of(PostNewV2Activity.class, PostNewV3Activity.class)) {
			PostNewActivityBase a = open(c, null);
			a.textInput.setText("你好 abc");
			// "你好 abc" counts as 6: two characters, a space and three letters.
			assertEquals("6", text(a, R.id.count_num));
		}
	}

	@Test
	public void pickedPictureShowsAndV2RemovesIt() throws Exception {
		PostNewV2Activity v2 = open(PostNewV2Activity.class, null);
		v2.findViewById(R.id.share_img).performClick();
		// In V2 the positive button of the picture dialog opens the camera, whose result carries
		// the bitmap in the "data" extra.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent camera = shadowOf(v2).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(v2).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertNotEquals(R.drawable.default_avatar, res(v2, R.id.share_img));
		assertEquals(View.VISIBLE, v2.findViewById(R.id.btn_delete).getVisibility());
		v2.findViewById(R.id.btn_delete).performClick();
		assertEquals(R.drawable.default_avatar, res(v2, R.id.share_img));
		assertEquals(View.GONE, v2.findViewById(R.id.btn_delete).getVisibility());
		assertNull(v2.selectedImageInfo);
		PostNewV3Activity v3 = open(PostNewV3Activity.class, null);
		album(v3);
		assertNotEquals(R.drawable.default_avatar, res(v3, R.id.share_img));
		// With a picture chosen, finish does not close V3, just as typed text does not in the
		// draft test.
		v3.finish();
		assertFalse(v3.isFinishing());
	}

	@Test
	public void v3VendorIconsFollowBindingAndTargets() throws Exception {
		login();
		// The saved target "qq," is not selected, because qq is not among the demo user's vendors
		// at this point, as the later checks of qq show.
		app().getUserSettings().setPostTargets("qq,");
		PostNewV3Activity a = open(PostNewV3Activity.class, null);
		assertEquals(R.drawable.sns_sina, res(a, R.id.sns_sina));
		assertEquals(R.drawable.sns_qq, res(a, R.id.sns_qq));
		assertEquals("", a.targets);
		a.findViewById(R.id.sns_sina).performClick();
		// Clicking tengxun leaves its icon inactive and adds nothing to targets, whereas sina
		// toggles on and then off.
		a.findViewById(R.id.sns_tengxun).performClick();
		assertEquals(R.drawable.sns_sina_active, res(a, R.id.sns_sina));
		assertEquals(R.drawable.sns_tengxun, res(a, R.id.sns_tengxun));
		assertEquals("sina_weibo,", a.targets);
		a.findViewById(R.id.sns_sina).performClick();
		assertEquals(R.drawable.sns_sina, res(a, R.id.sns_sina));
		assertEquals("", a.targets);
		User u = app().getZhiyueModel().getUser();
		// Cutting the vendor list to its first two entries hides the qq icon, and the saved
		// "sina_weibo," now opens with sina already active.
		u.setVendors(new Vendors(List.of(u.getVendors().get(0), u.getVendors().get(1)), u));
		app().getUserSettings().setPostTargets("sina_weibo,");
		a = open(PostNewV3Activity.class, null);
		assertEquals(R.drawable.sns_sina_active, res(a, R.id.sns_sina));
		assertEquals(View.GONE, a.findViewById(R.id.sns_qq).getVisibility());
	}

	@Test
	public void v3WithNothingSavedSelectsEveryBoundVendor() throws Exception {
		login();
		User u = app().getZhiyueModel().getUser();
		Vender qq = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), "{\"id\":\"qq\",\"binded\":true}", Vender.class);
		u.setVendors(new Vendors(List.of(u.getVendors().get(0), u.getVendors().get(1), qq), u));
		PostNewV3Activity a = open(PostNewV3Activity.class, null);
		assertEquals(R.drawable.sns_sina_active, res(a, R.id.sns_sina));
		assertEquals(R.drawable.sns_tengxun, res(a, R.id.sns_tengxun));
		assertEquals(R.drawable.sns_qq_active, res(a, R.id.sns_qq));
		// With no saved targets, every bound vendor starts selected, and in the order sina then
		// qq, while tengxun stays off.
		assertEquals("sina_weibo,qq,", a.targets);
	}

	@Test
	public void sendUploadsAndListsThePostFirst() throws Exception {
		login();
		PostNewV2Activity v2 = open(PostNewV2Activity.class, null);
		// Sending empty text only shows a toast: the screen stays open and no upload service is
		// started.
		v2.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(v2.isFinishing());
		assertNull(shadowOf(app()).getNextStartedService());
		CommunityActivity c = open(CommunityActivity.class, null);
		// The community list loads in the background, so the test waits for rows before clicking
		// its post button.
		waitFor(() -> list(c).getCount() > 5);
		c.findViewById(R.id.btn_header_right_0).performClick();
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(PostNewV3Activity.class.getName(), i.getComponent().getClassName());
		PostNewV3Activity v3 = open(PostNewV3Activity.class, i);
		v3.textInput.setText("新的讨论");
		album(v3);
		// Sending finishes V3 right away; the upload itself happens only in runService.
		v3.findViewById(R.id.btn_header_right_0).performClick();
		assertTrue(v3.isFinishing());
		runService();
		waitFor(() -> "讨论发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send stores the chosen targets as the new saved targets.
		assertEquals("sina_weibo,", app().getUserSettings().getPostTargets());
		for (String type : new String[] { "ALL", "MYPOST" }) {
			ListView l = list(open(CommunityActivity.class, new Intent().putExtra("contribType", type)));
			waitFor(() -> l.getCount() > 2);
			// The index skips the header rows, so this reads the first real item, which must be
			// the new post in both list types.
			ContribItem first = (ContribItem) l.getItemAtPosition(l.getHeaderViewsCount());
			assertEquals("新的讨论", first.getTitle());
			assertNotNull(first.getContent().getImageId());
		}
	}

	@Test
	public void v3OffersDraftOnCloseAndOpensFromOne() throws Exception {
		login();
		// With no text and no picture, finish closes V3 directly, with no dialog.
		PostNewV3Activity a = open(PostNewV3Activity.class, null);
		a.finish();
		assertTrue(a.isFinishing());
		a = open(PostNewV3Activity.class, null);
		a.textInput.setText("x");
		a.finish();
		assertFalse(a.isFinishing());
		// The negative button discards the text and closes the screen without starting the upload
		// service.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(app()).getNextStartedService());
		PostDraft d = new PostDraft(5, "qq,", "旧稿", png(), 0, UploadStat.DRAFT);
		a = open(PostNewV3Activity.class, new Intent().putExtra("POST_DRAFT", JsonWriter.writeValue(d)));
		assertEquals("旧稿", a.textInput.getText().toString());
		// The counter reflects the draft's text, 旧稿, which is 2 characters.
		assertEquals("2", text(a, R.id.count_num));
		assertNotEquals(R.drawable.default_avatar, res(a, R.id.share_img));
		// The draft's "qq," targets leave sina inactive.
		assertEquals(R.drawable.sns_sina, res(a, R.id.sns_sina));
		a.textInput.setText("新稿");
		a.finish();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		runService();
		// The positive button saves the draft through the service, under key "post_" plus the
		// draft id in the "drafts" preferences, with the edited text, the DRAFT status and the
		// picture path.
		String saved = app().getSharedPreferences("drafts", 0).getString("post_5", "");
		assertTrue(saved, saved.contains("新稿") && saved.contains("DRAFT") && saved.contains("p.png"));
	}
}
