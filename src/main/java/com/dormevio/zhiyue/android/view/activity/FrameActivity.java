/*
 * Base screen that wires up the shared header and the side menu. When a subclass implementing
 * FrameHeader2btn sets its content view, the left and first right header buttons get one click
 * listener, which dispatches by view id to the subclass methods; FrameHeader3btn adds the second
 * right button. initHeader3Btn fills in the title and images. initSlidingMenu creates the menu
 * controller that later receives activity results. reload starts a new main screen from a card
 * link.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Screen with the shared header. A screen implementing FrameHeader2btn or FrameHeader3btn gets the
 * header buttons wired to those methods when its content view is set.
 */
public class FrameActivity extends FrameActivityBase implements IReLoadableMainActivity {

	public interface FrameHeader2btn {
		void btnActionHeaderLeft(View v);

		void btnActionHeaderRight0(View v);
	}

	public interface FrameHeader3btn extends FrameHeader2btn {
		void btnActionHeaderRight1(View v);
	}

	/**
	 * Side menu, set by initSlidingMenu.
	 */
	protected SlidingMenu menu;
	private MainMenuController menuController;

	/**
	 * One listener is shared by all header buttons. The cast holds because wire is reached only
	 * for screens that implement the interface.
	 */
	private final View.OnClickListener headerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FrameHeader2btn header = (FrameHeader2btn) FrameActivity.this;
			int id = v.getId();
			// Any id other than the first two is taken as the second right button. That button is
			// wired only for FrameHeader3btn screens, so the cast in that branch holds.
			if (id == R.id.btn_header_left) {
				header.btnActionHeaderLeft(v);
			} else if (id == R.id.btn_header_right_0) {
				header.btnActionHeaderRight0(v);
			} else {
				((FrameHeader3btn) header).btnActionHeaderRight1(v);
			}
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Wiring runs after the layout is inflated, so the buttons exist; wire skips any button
		// the layout lacks.
		if (this instanceof FrameHeader2btn) {
			wire(R.id.btn_header_left);
			wire(R.id.btn_header_right_0);
		}
		if (this instanceof FrameHeader3btn) {
			wire(R.id.btn_header_right_1);
		}
	}

	private void wire(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setOnClickListener(headerClick);
		}
	}

	/**
	 * Sets the title and the button images; a button given 0 is hidden.
	 */
	public void initHeader3Btn(String title, int left, int right0, int right1) {
		setHeaderTitle(title);
		setButton(R.id.btn_header_left, left);
		setButton(R.id.btn_header_right_0, right0);
		setButton(R.id.btn_header_right_1, right1);
	}

	private void setButton(int id, int resId) {
		ImageButton button = (ImageButton) findViewById(id);
		if (button != null) {
			// Zero means no image, so the button is taken out of the layout. Any other value sets
			// the image and makes a hidden button visible again.
			if (resId == 0) {
				button.setVisibility(View.GONE);
			} else {
				button.setImageResource(resId);
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setHeaderTitle(String title) {
		TextView view = (TextView) findViewById(R.id.header_title);
		if (view != null) {
			view.setText(title);
		}
	}

	public void notice(String text) {
		Notice.notice(this, text);
	}

	/**
	 * Until this is called, menu stays null and activity results are not passed on to a menu
	 * controller.
	 */
	public void initSlidingMenu() {
		menuController = new MainMenuController(this);
		menu = menuController.getSlidingMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only screens that called initSlidingMenu hand their results to the menu controller.
		if (menuController != null) {
			menuController.onActivityResult(this, requestCode, resultCode);
		}
	}

	@Override
	public void reload(CardLink.ShowType showType, String title, DataType dataType, String clipId,
			boolean privated) {
		// The target is described as a non-main screen and handed to MainActivityFactory to start.
		MainMeta metaData = new MainMeta();
		metaData.setTitle(title);
		metaData.setDataType(dataType);
		metaData.setShowType(showType);
		metaData.setClipId(clipId);
		metaData.setMain(false);
		metaData.setPrivated(privated);
		MainActivityFactory.startMainFrameNotOnlyPush(this, metaData);
	}
}
