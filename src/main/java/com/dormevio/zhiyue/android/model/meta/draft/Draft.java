package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Text waiting to be posted. p_time (the time it was written) identifies it in the draft store.
 */
public abstract class Draft {

	/**
	 * The store key is type name plus p_time, so two drafts of one type and time overwrite each
	 * other.
	 */
	long p_time;
	String poststr;
	UploadStat uploadStat;

	public Draft() {

	}

	public Draft(long p_time, String poststr, UploadStat uploadStat) {
		this.p_time = p_time;
		this.poststr = poststr;
		this.uploadStat = uploadStat;
	}

	public long getP_time() {
		return p_time;
	}

	public String getPoststr() {
		return poststr;
	}

	public void setUploadStat(UploadStat uploadStat) {
		this.uploadStat = uploadStat;
	}

	/**
	 * The type name decides which class the service reads the draft back as.
	 */
	public abstract DraftType type();

	public abstract String name();

	public abstract ImageResult imageResult();
}
