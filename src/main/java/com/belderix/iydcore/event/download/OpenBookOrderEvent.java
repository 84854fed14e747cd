package com.belderix.iydcore.event.download;

/** Opens the chapter picker of bookId at onChapterId. */
public class OpenBookOrderEvent {

    public String bookId;
    public String chapterId;
    public String preRef;
    public String postRef;
    public String targetEvent;
    public String position;

    /**
     * targetEvent and position stay null here; set them through the setters after construction
     * when they are needed.
     */
    public OpenBookOrderEvent(String bookId, String chapterId, String preRef, String postRef) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.preRef = preRef;
        this.postRef = postRef;
    }

    public void setTargetEvent(String targetEvent) {
        this.targetEvent = targetEvent;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
