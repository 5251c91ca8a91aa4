/*
 * Acts once on a community screen's meta: it opens the attached article if there is one, and
 * otherwise starts the chat check when the chat flag is set. The article takes precedence, so a
 * meta that has both opens only the article.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Opens what the community screen's meta carries; nothing when there is no meta.
 */
public class CommunityAttachedEventController {
	private final CommunityMeta meta;
	private final CommunityContext context;
	private final ChatVenderCheckCallback chatVenderCheckCallback;

	public CommunityAttachedEventController(CommunityMeta meta, CommunityContext context,
			ChatVenderCheckCallback chatVenderCheckCallback) {
		this.meta = meta;
		this.context = context;
		this.chatVenderCheckCallback = chatVenderCheckCallback;
	}

	public void tryJump() {
		if (meta == null) {
			return;
		}
		if (meta.article != null) {
			// The article is wrapped in a CardMetaAtom keyed by its item id, and the app name from
			// getAppChName serves as the screen title.
			ArticleActivityFactory.start(context.activity, context.application.getAppChName(),
					new CardMetaAtom(meta.article.getItemId(), meta.article, null), false, false,
					false, true, meta.article.getAction());
		} else if (meta.chat) {
			// Chat only goes as far as the callback's check; what opens after that is up to the
			// callback.
			chatVenderCheckCallback.check();
		}
	}
}
