package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * One column of the app, shown as a cell of the home grid and a row of the side menu.
 */
public class ClipMeta {

	public enum ColumnType {
		feed, user, contrib, dialog, post, splitter, search, plugin,
		/** A plain column of articles. */
		clip
	}

	/**
	 * A string; ClipMetaList.getClip compares it with the decimal form of a long id.
	 */
	String id;
	String name;
	String desc;
	ColumnType columnType;
	/** 0..3: how the grid cell draws it (built-in colours, own bg colour, image, big image). */
	int showType;
	String icon;
	String image;
	/** RGB as six hex digits. */
	String bg;
	/** A CardLink.ShowType name. */
	String template;
	boolean privated;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public ColumnType getColumnType() {
		return columnType;
	}

	public int getShowType() {
		return showType;
	}

	public String getIcon() {
		return icon;
	}

	public String getImage() {
		return image;
	}

	public String getBg() {
		return bg;
	}

	public String getTemplate() {
		return template;
	}

	public boolean isPrivated() {
		return privated;
	}

}
