/*
 * A draft's state; the upload service stores DRAFT or FAILED with it.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public enum UploadStat {
	DRAFT, UPLOADING, FAILED
}
