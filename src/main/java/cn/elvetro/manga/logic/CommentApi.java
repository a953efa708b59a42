package cn.elvetro.manga.logic;

/**
 * A user's comments, 20 a page from position start (func_userdiscussm); the user's own list also
 * clears their new-reply marks on the server.
 */
public class CommentApi {
    private static final int PAGE_SIZE = 20;

    public CommentPage getOwnComments(int userId, int start) {
        return toPage(new MangaApi().getUserDiscussListAndReset(userId, start, PAGE_SIZE));
    }

    public CommentPage getUserComments(int userId, int start) {
        return toPage(new MangaApi().getUserDiscussList(userId, start, PAGE_SIZE));
    }

    private static CommentPage toPage(ChapterListResult3 result) {
        if (result == null) {
            return null;
        }
        CommentPage page = new CommentPage();
        page.code = result.retCode;
        page.more = result.locked;
        if (result.chapters != null) {
            page.comments = new Comment[result.chapters.length];
            for (int i = 0; i < result.chapters.length; i++) {
                CommentItem item = result.chapters[i];
                Comment comment = new Comment();
                comment.postId = item.disId;
                comment.userId = item.userId;
                comment.mangaId = item.mangaId;
                comment.mangaTitle = item.mangaName;
                comment.newReplyCount = item.unread;
                page.comments[i] = comment;
            }
        }
        return page;
    }
}
