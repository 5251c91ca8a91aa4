package com.dormevio.zhiyue.android.model.meta.personal;

public class MessageCount {


    private int messages;
    private int comments;

    public MessageCount() {

    }

    public int getMessages() {
        return messages;
    }

    public void setMessages(int messages) {
        this.messages = messages;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    /**
     * 获得全部数目
     */
    public int totalCount() {
        return messages + comments;
    }

    /**
     * Resets only one of the two counters; true clears comments, false clears messages.
     */
    public void clear(boolean isComment) {
        if (isComment)
            comments = 0;
        else
            messages = 0;
    }

    /**
     * Overwrites both counts instead of adding, so the argument is taken as the latest totals.
     */
    public void merge(MessageCount count) {
        this.comments = count.comments;
        this.messages = count.messages;
    }

}
