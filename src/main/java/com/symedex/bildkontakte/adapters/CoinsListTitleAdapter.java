/*
 * Shows a paginated coin transaction history in a ListView. Rows come from a list of
 * CoinsHistory.Histrory entries that appendPage trims and extends and clearItems replaces. getView
 * reuses row views through ViewHolder and chooses text, visibility and image by the entry's type
 * ("PAY", "CHARGE" or "GIFT") and, for PAY, its itemType. Gift rows take their title from
 * titleList, read from resources when the adapter is created. Item lookups go through the base
 * class getItem, so drawing rows near the end also triggers loading of the next page.
 */
package com.symedex.bildkontakte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.data.models.CoinsHistory;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UIUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import java.util.ArrayList;
import java.util.Date;

public class CoinsListTitleAdapter extends BasePaginationAdapter {
    private ArrayList<CoinsHistory.Histrory> items;
    private Context context;

    public CoinsListTitleAdapter(ArrayList<CoinsHistory.Histrory> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * size is the number of entries to keep before appending. For example, with 25 items and size
     * 20 the last 5 are removed, then data is added. If size is at least the current count,
     * nothing is removed.
     */
    public void appendPage(ArrayList<CoinsHistory.Histrory> data, int size) {
        while (items.size() > size) {
            items.remove(items.size() - 1);
        }
        items.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * Swaps in a new empty list rather than clearing the old one, so the list passed to the
     * constructor is no longer referenced.
     */
    public void clearItems() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Only PAY entries other than itemType 5 use their subjectId, parsed as a long, as the id.
        // Every other entry reports 0.
        if (items.get(i).type.equals("PAY")){
            if (items.get(i).itemType != 5){
                return Long.parseLong(items.get(i).subjectId);
            }

        }
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parentView) {
        final View view;
        ViewHolder holder;

        // Row views are recycled, so every branch below sets the visibility of each view it
        // depends on. A reused row keeps its earlier state for any field a branch leaves
        // untouched.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_coins_history, parentView, false);
            holder = new ViewHolder(view);
            FontUtils.getInst().setRobotoMedium(holder.historyType);
            FontUtils.getInst().setRobotoLight(holder.historyDetail);
            FontUtils.getInst().setRobotoLight(holder.historyLink);
            FontUtils.getInst().setRobotoLight(holder.historyLink2);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // This goes through the base class getItem, which may start loading the next page and
        // returns null past the end. A null entry leaves the row unbound.
        CoinsHistory.Histrory histrory = (CoinsHistory.Histrory) getItem(i);
        if (histrory != null){
            // date holds seconds since the epoch as a string, and it is multiplied by 1000 for
            // Date's milliseconds. For example, "60" becomes 60000 ms.
            long timestamp = Long.parseLong(histrory.date);
            Date date = new Date(timestamp * 1000L);
            String pre_date = Utils.getFormattedDateTime(date) + ", ";

            //Check type is "PAY" or "CHARGE" or "GIFT"
            if (histrory.type.equals("PAY")){
            //Check which itemType is
            switch (histrory.itemType) {
                // Within PAY, itemType selects the row's title and which extras are shown. Cases 1
                // to 4 and 6 show the subject image, both links, the divider view and the icon,
                // with a negative price line such as "<date>, -30 <coins>". A value outside 1 to 8
                // sets nothing and leaves the recycled row's contents in place.
                case 1: //itemType = 1> Matching Partner Suggestion
                    holder.historyImage.setVisibility(View.VISIBLE);
                    holder.historyLink.setVisibility(View.VISIBLE);
                    holder.historyLink2.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.orangeIcon.setVisibility(View.VISIBLE);

                    holder.historyType.setText(R.string.coins_matchpartner);
                    holder.historyLink.setText(R.string.coins_to_male);
                    holder.historyLink2.setText(R.string.coins_profile);

                    String matchPartnerDetail = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);

                    holder.historyDetail.setText(matchPartnerDetail);
                    UIUtils.loadImage(Utils.getContext(), holder.historyImage, histrory.subjectImage, false);
                    break;

                case 2:
                    holder.historyImage.setVisibility(View.VISIBLE);
                    holder.historyLink.setVisibility(View.VISIBLE);
                    holder.historyLink2.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.orangeIcon.setVisibility(View.VISIBLE);

                    holder.historyType.setText(R.string.coins_you_want_know);
                    holder.historyLink.setText(R.string.coins_to_male);
                    holder.historyLink2.setText(R.string.coins_profile);

                    String activePremiumDetail = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);

                    holder.historyDetail.setText(activePremiumDetail);
                    UIUtils.loadImage(Utils.getContext(), holder.historyImage, histrory.subjectImage, false);
                    break;

                case 3: //itemType = 3> From Matching to Profile
                    holder.historyImage.setVisibility(View.VISIBLE);
                    holder.historyLink.setVisibility(View.VISIBLE);
                    holder.historyLink2.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.orangeIcon.setVisibility(View.VISIBLE);

                    holder.historyType.setText(R.string.coins_from_matching_to_profile);
                    holder.historyLink.setText(R.string.coins_to_male);
                    holder.historyLink2.setText(R.string.coins_profile);

                    String matchProfi = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);
                    UIUtils.loadImage(Utils.getContext(), holder.historyImage, histrory.subjectImage, false);

                    holder.historyDetail.setText(matchProfi);
                    break;

                case 4: //itemType = 4> Profile Visitors
                    holder.historyImage.setVisibility(View.VISIBLE);
                    holder.historyLink.setVisibility(View.VISIBLE);
                    holder.historyLink2.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.orangeIcon.setVisibility(View.VISIBLE);

                    holder.historyType.setText(R.string.coins_profilevisitor);
                    holder.historyLink.setText(R.string.coins_to_male);
                    holder.historyLink2.setText(R.string.coins_profile);

                    String profileVisitorsDetail = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);
                    holder.historyDetail.setText(profileVisitorsDetail);
                    UIUtils.loadImage(Utils.getContext(), holder.historyImage, histrory.subjectImage, false);
                    break;

                // Like the profile cases but with no subject image. The links point to the female
                // and statistics strings instead.
                case 5: //itemType = 5> First Row
                    holder.historyLink.setVisibility(View.VISIBLE);
                    holder.historyLink2.setVisibility(View.VISIBLE);
                    holder.historyImage.setVisibility(View.GONE);

                    holder.historyType.setText(R.string.coins_first_row);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.orangeIcon.setVisibility(View.VISIBLE);
                    holder.historyLink.setText(R.string.coins_to_female);
                    holder.historyLink2.setText(R.string.coins_statistics);

                    String firstRowDetail = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);

                    holder.historyDetail.setText(firstRowDetail);
                    break;

                case 6:
                    holder.historyImage.setVisibility(View.VISIBLE);
                    holder.historyLink.setVisibility(View.VISIBLE);
                    holder.historyLink2.setVisibility(View.VISIBLE);
                    holder.view.setVisibility(View.VISIBLE);
                    holder.orangeIcon.setVisibility(View.VISIBLE);

                    holder.historyType.setText(R.string.coins_want_to_know_me);
                    String activityDetail = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);
                    holder.historyLink.setText(R.string.coins_to_male);
                    holder.historyLink2.setText(R.string.coins_profile);

                    UIUtils.loadImage(Utils.getContext(), holder.historyImage, histrory.subjectImage, false);
                    holder.historyDetail.setText(activityDetail);
                    break;

                // This and case 8 hide all extras and share the same title. Case 7 shows the price
                // line, while case 8 shows only the formatted date.
                case 7:
                    holder.historyImage.setVisibility(View.GONE);
                    holder.historyLink.setVisibility(View.GONE);
                    holder.historyLink2.setVisibility(View.GONE);
                    holder.view.setVisibility(View.GONE);
                    holder.orangeIcon.setVisibility(View.GONE);

                    holder.historyType.setText(R.string.coins_fav_login_notification);
                    String bottomHighlightDetail = pre_date + "-"
                            + histrory.price + " "
                            + view.getContext().getString(R.string.coins_coins);
                    holder.historyDetail.setText(bottomHighlightDetail);
                    break;

                case 8: // Fav Login Notification
                    holder.historyImage.setVisibility(View.GONE);
                    holder.historyLink.setVisibility(View.GONE);
                    holder.historyLink2.setVisibility(View.GONE);
                    holder.view.setVisibility(View.GONE);
                    holder.orangeIcon.setVisibility(View.GONE);

                    holder.historyType.setText(R.string.coins_fav_login_notification);
                    String favLoginDetail = Utils.getFormattedDateTime(date);
                    holder.historyDetail.setText(favLoginDetail);
                    break;
                }
            }
            else if (histrory.type.equals("CHARGE")){
                // Charges add coins, so the price is prefixed with "+" and all extras are hidden.
                LogUtils.LOGE("CHARGE", "VISIBLE");

                holder.historyImage.setVisibility(View.GONE);
                holder.orangeIcon.setVisibility(View.GONE);
                holder.view.setVisibility(View.GONE);
                holder.historyLink2.setVisibility(View.GONE);
                holder.historyLink.setVisibility(View.GONE);

                holder.historyType.setText(R.string.coins_charged);
                String chargedDetail = pre_date + "+"
                        + histrory.price + " "
                        + view.getContext().getString(R.string.coins_coins);
                holder.historyDetail.setText(chargedDetail);
            }
            else if (histrory.type.equals("GIFT")){

                // Gifts also add coins. The title, set below, comes from titleList instead of a
                // fixed string.
                holder.historyImage.setVisibility(View.GONE);
                holder.orangeIcon.setVisibility(View.GONE);
                holder.view.setVisibility(View.GONE);
                holder.historyLink2.setVisibility(View.GONE);
                holder.historyLink.setVisibility(View.GONE);

                String giftDetail = pre_date + "+"
                        + histrory.price + " "
                        + view.getContext().getString(R.string.coins_coins);
                holder.historyDetail.setText(giftDetail);

                // subjectId is a 1-based index into the gift title list
                int titleIdx = Integer.parseInt(histrory.subjectId);

                // The index must be in 1..titleList.length. For example, with 3 titles, "3" gives
                // titleList[2], while "0" or "4" gives the unknown-title string. A non-numeric
                // subjectId makes parseInt throw.
                if (titleIdx < 1
                        || titleIdx > titleList.length)
                    holder.historyType.setText(view.getContext().getString(R.string.coins_title_list_unknown));
                else
                    holder.historyType.setText(titleList[titleIdx - 1]);
            }
        }
        return view;
    }

    @Override
    public Object getRawItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Holds the seven row views bound by inject, so getView avoids repeated lookups. It is stored
     * as the row view's tag.
     */
    static class ViewHolder {
        TextView historyType;
        TextView historyDetail;
        ImageView historyImage;
        TextView historyLink;
        TextView historyLink2;
        View view;
        ImageView orangeIcon;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * This field initializer runs when the adapter is constructed, through the application context
     * from Utils, so resources must be available at that point.
     */
    public String[] titleList = Utils.getContext().getResources().getStringArray(R.array.coins_title_list);
}
