/*
 * Concrete notification data with a nested builder. The builder sets the type and the optional
 * extra, lights, sound and vibrate values, then wraps the data, its context and a handler in a
 * NotificationSender.
 */
package cn.elvetro.manga.md.model.notification;

import android.content.Context;

import org.json.JSONObject;

public class NotificationData extends NotificationData2 {
   public NotificationData() {
   }

   /**
    * Parsing of the JSON is delegated to NotificationData2.
    */
   public NotificationData(JSONObject data) {
      super(data);
   }

   public static class NotificationDataBuilder {
      private NotificationData data;
      private Context context;

      /**
       * The type string is the only field set up front; NotificationSender.NotificationFactory
       * passes values such as "manga_update".
       */
      public NotificationDataBuilder(Context context, String type) {
         this.data = new NotificationData();
         this.context = context;
         this.data.type = type;
      }

      public NotificationSender build(Notifier.SendInterceptor interceptor) {
         return new NotificationSender(this.context, this.data, interceptor);
      }

      /**
       * Each setter returns this builder so calls can be chained, as
       * NotificationFactory.mangaDownload does to turn all three flags off.
       */
      public NotificationData.NotificationDataBuilder setExtra(Object extra) {
         this.data.extra = extra;
         return this;
      }

      public NotificationData.NotificationDataBuilder setSilent(boolean lights) {
         this.data.lights = lights;
         return this;
      }

      public NotificationData.NotificationDataBuilder setSound(boolean sound) {
         this.data.sound = sound;
         return this;
      }

      public NotificationData.NotificationDataBuilder setVibrate(boolean vibrate) {
         this.data.vibrate = vibrate;
         return this;
      }
   }
}
