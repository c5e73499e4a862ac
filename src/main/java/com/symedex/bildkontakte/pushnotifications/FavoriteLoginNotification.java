/*
 * Notification that a favourite user logged in. It carries that user's id, name and image name,
 * taken from push data or a Bundle, and shows an avatar built from the image.
 */
package com.symedex.bildkontakte.pushnotifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.symedex.bildkontakte.utils.UIUtils;

import de.velvetia.bildkontakte.R;

import java.util.List;
import java.util.Map;

public class FavoriteLoginNotification extends BildkontakteNotification {
  protected int userId;
  protected String username;
  protected String imageName;

  public FavoriteLoginNotification() {
    super();
  }

  @Override
  public void readFromBundle(Bundle bundle) {
    super.readFromBundle(bundle);
    userId = bundle.getInt("userId");
    username = bundle.getString("username");
    imageName = bundle.getString("imageName");
  }

    @Override
    public NotificationCompat.Builder customizeBuilder(Context context, NotificationCompat.Builder builder, List<?> nos) {
        // Loads the image at 192 by 192 and sets a circular large icon only when loading returned
        // a bitmap. The title and text are set in either case, both formatted with the username.
        Bitmap bitmap = UIUtils.loadImageAsBitmap(context, imageName, 192, 192, false);
        if (bitmap != null) {
            builder.setLargeIcon(UIUtils.createCircleBitmap(bitmap));
        }

        return builder.setContentTitle(String.format(context.getResources().getString(R.string.push_fav_login_title), username))
                .setContentText(String.format(context.getResources().getString(R.string.push_fav_login_text), username));
    }

    @Override
  public Bundle writeToBundle() {
    Bundle ret = super.writeToBundle();
    ret.putInt("userId", userId);
    ret.putString("username", username);
    ret.putString("imageName", imageName);

    return ret;
  }

  protected FavoriteLoginNotification(Map<String, String> data) {
    super(data);
    this.userId = parseInt(data, "userId");
    this.username = parseString(data, "username");
    this.imageName = parseString(data, "imageName");
  }

  /**
   * Keeps the type in the high bits and adds the user id reduced to the low 25 bits, giving each
   * favourite its own slot. FavoriteLogin id 2 gives 2 << 25 = 67108864, and user 5 then gives
   * 67108869.
   */
  @Override
  public int getIdBase(){
    return super.getIdBase() + userId % (1 << 25);
  }

  @Override
  public String getText(Context context, int plurals) {
    return String.format(context.getResources().getString(R.string.push_fav_login_title), username);
  }

  @Override
  public boolean showsAvatar() {
    return true;
  }

  public int getUserId() {
    return userId;
  }
}
