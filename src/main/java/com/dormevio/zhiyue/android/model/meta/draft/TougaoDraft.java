package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

public class TougaoDraft extends Draft {

	String title;
	List<ImageDraftImpl> images;
	String loc;

	public TougaoDraft(){

	}

	public TougaoDraft(long p_time,String poststr,UploadStat uploadStat){
		super(p_time, poststr, uploadStat);
	}

	public TougaoDraft(long p_time, String poststr,String title, List<ImageDraftImpl> images, UploadStat uploadStat) {
		super(p_time, poststr, uploadStat);
		this.title = title;
		this.images = images;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	@Override
	public String name() {
		return "投稿";
	}

	@Override
	public DraftType type() {
		return DraftType.tougao;
	}

	/**
	 * Returns null rather than an empty result when there are no images; callers must handle that.
	 */
	@Override
	public ImageResult imageResult() {
		if (images == null || images.isEmpty()) {
			return null;
		} else {
			// The first image serves as the cover, while the count covers all images.
			String coverImage = images.get(0).getPath();
			return new ImageResult(coverImage, true, images.size());
		}
	}

}
