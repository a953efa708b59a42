/*
 * Orders feedback conversations by their last reply's getDatetime value, in descending order, for
 * sorting conversation lists.
 */
package app.support2;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.Comparator;
import java.util.List;

/**
 * Conversation时间比较器
 */
final class ConversationTimeComparator implements Comparator{
    @Override
    public int compare(Object lhs, Object rhs) {
        Conversation convLeft = (Conversation)lhs;
        Conversation convRight = (Conversation)rhs;

        int value = 0;

        // The do/while(false) lets each guard break out with value 0, so a null conversation or
        // one without replies compares equal to any other.
        do {
            if(convLeft == null || convRight == null){
                break;
            }

            List<Reply> replyLeft = convLeft.getReplyList();
            List<Reply> replyRight = convRight.getReplyList();
            if(replyLeft == null || replyLeft.size() == 0 || replyRight == null || replyRight.size() == 0){
                break;
            }

            // Comparing right against left reverses the natural order: when the right
            // conversation's last reply has the greater datetime, the result is positive and the
            // left one sorts after it.
            value = replyRight.get(replyRight.size() - 1).getDatetime()
                    .compareTo(replyLeft.get(replyLeft.size() - 1).getDatetime());
        } while (false);

        return value;
    }
}
