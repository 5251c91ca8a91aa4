package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

/**
 * What a main frame shows, handed over as JSON. It may also name an article, a clip (openClip,
 * 0 for none) or the chat to open at once.
 */
public class MainMeta {
	String title;
	IReLoadableMainActivity.DataType dataType;
	CardLink.ShowType showType;
	String clipId;
	/**
	 * True unless setMain(false) is called.
	 */
	boolean main = true;
	boolean privated;
	Article article;
	/**
	 * 0 means no clip to open.
	 */
	long openClip;
	/**
	 * Looked at only when neither article nor openClip is set.
	 */
	boolean chat;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDataType(IReLoadableMainActivity.DataType dataType) {
		this.dataType = dataType;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setPrivated(boolean privated) {
		this.privated = privated;
	}

	public Article getArticle() {
		return article;
	}

	public long getOpenClip() {
		return openClip;
	}

	public boolean isChat() {
		return chat;
	}
}
