package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

public class PostDraft extends Draft {

	String path;
	int rotate;
	String targets;

	public PostDraft() {

	}

	/**
	 * Leaves path and rotate unset; only reached through the public constructor below.
	 */
	private PostDraft(long p_time, String targets, String poststr,
			UploadStat uploadStat) {
		super(p_time, poststr, uploadStat);
		this.targets = targets;
	}

	public PostDraft(long p_time, String targets, String poststr,
			String imagePath, int rotate, UploadStat uploadStat) {
		this(p_time, targets, poststr, uploadStat);
		this.path = imagePath;
		this.rotate = rotate;
	}

	public String getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}

	public String getTargets() {
		return targets;
	}

	public DraftType type() {
		return DraftType.post;
	}

	public String name() {
		return "讨论";
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	/**
	 * Always reports success; the count is 1 when a path is set and 0 when it is blank.
	 */
	@Override
	public ImageResult imageResult() {
		boolean success = true;
		int count = StringUtils.isBlank(path) ? 0 : 1;
		return new ImageResult(path, success, count);
	}

}
