/*
 * Acts once on a main screen's meta by opening at most one attached target. The order is article,
 * then clip, then chat, so a meta with both an article and a nonzero openClip opens only the
 * article. The actual navigation goes through the injected GotoArticle, ClipNavigator and chat
 * callback.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;

/**
 * Opens what a main screen's meta carries: an article, a clip or the chat; nothing for a plain
 * start.
 */
public class MainAttatchedEventController {
	private final MainMeta meta;
	private final ArticleActivityFrame.GotoArticle gotoArticle;
	private final ClipNavigator clipNavigator;
	private final ChatVenderCheckCallback chatVenderCheckCallback;

	public MainAttatchedEventController(MainMeta meta, Activity activity,
			ArticleActivityFrame.GotoArticle gotoArticle, ClipNavigator clipNavigator,
			ChatVenderCheckCallback chatVenderCheckCallback) {
		this.meta = meta;
		this.gotoArticle = gotoArticle;
		this.clipNavigator = clipNavigator;
		this.chatVenderCheckCallback = chatVenderCheckCallback;
	}

	public void tryJump() {
		if (meta == null) {
			return;
		}
		// The article is wrapped in a CardMetaAtom keyed by its item id before being handed to
		// gotoArticle.
		Article article = meta.getArticle();
		if (article != null) {
			gotoArticle.gotoArticle(new CardMetaAtom(article.getItemId(), article, null));
		} else if (meta.getOpenClip() != 0) {
			clipNavigator.gotoClip(meta.getOpenClip());
		} else if (meta.isChat()) {
			chatVenderCheckCallback.check();
		}
	}
}
