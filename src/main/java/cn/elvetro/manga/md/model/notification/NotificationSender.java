/*
 * Sends notifications through Notifier, with a handler that fills in the details.
 * NotificationFactory offers one method per event kind. Each one creates a NotificationDataBuilder
 * with a type string and puts the event values either in the extra, which the handler reads from
 * the data, or in the handler's own fields. It then builds a sender bound to the factory's
 * context. Count-and-time events use a JsonMap extra, new followers and VIP expiry use a boxed
 * int, and the comic show event uses a string.
 */
package cn.elvetro.manga.md.model.notification;

import android.app.NotificationManager;
import android.content.Context;

import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.md.model.notification.NotificationData.NotificationDataBuilder;

public class NotificationSender extends Notifier {
   /**
    * Handlers later read this context and data through sender.context and sender.data.
    */
   public NotificationSender(Context context, NotificationData2 data, Notifier.SendInterceptor interceptor) {
      super(context, data, interceptor);
      NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
   }

   /**
    * Holds only a context, which every sender it builds shares.
    */
   public static class NotificationFactory {
      private Context context;

      public NotificationFactory(Context context) {
         this.context = context;
      }

      /**
       * ArticleMessageHandler reads both keys back; a null title selects its count-only text.
       */
      public NotificationSender articleMessage(int count, String title) {
         JsonMap extra = new JsonMap();
         extra.putInt("count", count);
         extra.putString("title", title);
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "article_msg");
         builder.setExtra(extra);
         return builder.build(new ArticleMessageHandler());
      }

      /**
       * The values go to the handler's constructor, so no extra is set.
       */
      public NotificationSender articlePublish(int uid, int type, String text) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "article_publish");
         return builder.build(new ArticlePublishHandler(uid, type, text));
      }

      /**
       * TicketListHandler puts this string into its text through toString.
       */
      public NotificationSender comicShow(String extra) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "comic_show");
         builder.setExtra(extra);
         return builder.build(new TicketListHandler());
      }

      /**
       * CommentLikeHandler compares this time against its saved value to drop repeats.
       */
      public NotificationSender commentLike(int count, int time) {
         JsonMap extra = new JsonMap();
         extra.putInt("count", count);
         extra.putInt("time", time);
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "comment_like");
         builder.setExtra(extra);
         return builder.build(new CommentLikeHandler());
      }

      /**
       * Builds a CommentReplyHandler with false, which uses id 102, the ticket badge count and the
       * "lastreplytipstimeint" key.
       */
      public NotificationSender commentReply(int count, int time) {
         JsonMap extra = new JsonMap();
         extra.putInt("count", count);
         extra.putInt("time", time);
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "comment_reply");
         builder.setExtra(extra);
         return builder.build(new CommentReplyHandler(false));
      }

      /**
       * Builds a CommentReplyHandler with true, which uses id 103, the book badge count and the
       * "lastsubcommentreplytipstimeint" key.
       */
      public NotificationSender commentSubReply(int count, int time) {
         JsonMap extra = new JsonMap();
         extra.putInt("count", count);
         extra.putInt("time", time);
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "comment_sub_reply");
         builder.setExtra(extra);
         return builder.build(new CommentReplyHandler(true));
      }

      public NotificationSender gameUpdate(int appid, int count, String name) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "game_update");
         return builder.build(new GameUpdateHandler(appid, count, name));
      }

      /**
       * Each call creates a new DownloadHandler, so the repeated-status check covers only the
       * sender returned here.
       */
      public NotificationSender mangaDownload() {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "manga_download");
         builder.setVibrate(false);
         builder.setSilent(false);
         builder.setSound(false);
         return builder.build(new DownloadHandler());
      }

      /**
       * A count above 1 selects MangaUpdateHandler's count template; otherwise the manga and
       * chapter names are used.
       */
      public NotificationSender mangaUpdate(int count, String name, String incName) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "manga_update");
         return builder.build(new MangaUpdateHandler(count, name, incName));
      }

      public NotificationSender monthlyTicketExpiration(int tickets, int deadDays) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "monthly_ticket_expiration");
         return builder.build(new MonthlyTicketHandler(tickets, deadDays));
      }

      /**
       * The int is boxed into the extra, and NewFollowerHandler parses its string form back.
       */
      public NotificationSender newFollower(int count) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "new_follower");
         builder.setExtra(count);
         return builder.build(new NewFollowerHandler());
      }

      /**
       * The days value is boxed into the extra for VipNotificationHandler.
       */
      public NotificationSender vipExpiration(int deadDays) {
         NotificationDataBuilder builder = new NotificationDataBuilder(this.context, "vip_expiration");
         builder.setExtra(deadDays);
         return builder.build(new VipNotificationHandler());
      }
   }
}
