/*
 * Shows the comments handed in through the intent as a plain text list, with a back button in the
 * header. The comments are read via CommentActivityFactory and each becomes a row of its name and
 * text. An absent array gives an empty list.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the handed comments, one "name: text" row each.
 */
public class CommentActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// Only the left button shows, because passing 0 hides both right buttons.
		initHeader3Btn("评论", R.drawable.ico_arrowleft, 0, 0);
		List<String> rows = new ArrayList<String>();
		ArticleComment[] comments = CommentActivityFactory.getArgComments(getIntent());
		if (comments != null) {
			for (ArticleComment comment : comments) {
				rows.add(comment.getName() + ": " + comment.getText());
			}
		}
		((ListView) findViewById(R.id.comment_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * The right button is hidden by the header setup, so this does nothing.
	 */
	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
