/*
 * Shows the imprint page and makes six of its entries tappable. onViewCreated injects the text
 * views, applies fonts, then gives six views an underlined text and a click handler. Three open an
 * ACTION_SEND chooser addressed to a mail resource, two open the dialer with the number from
 * imprint_phone, and one hands a link to OpenBrowserAction. onResume sets the action bar title.
 * The fields hold nothing but the bound views.
 */
package com.symedex.bildkontakte.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.services.deeplinkactions.OpenBrowserAction;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

public class InformationImpressumFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Unlike InformationFragment, there is no check on getActivity() before the action bar is
        // set.
        Utils.getSupportActionBar(this).setTitle(R.string.information_impressum);
    }

    /**
     * These fields are assigned by InformationImpressumFragment$$ViewInjector.inject and nulled by
     * its reset. They are package-private so that class can write them.
     */
    TextView contact;

    TextView mitglieder;

    TextView email1;

    TextView mailBild;

    TextView phone;

    TextView phoneBild;

    TextView anliegen;

    TextView email2;

    TextView velvetiaMail;


    TextView anbieterkennung;

    TextView address;

    TextView phone2;

    TextView phoneBild2;

    TextView fax;

    TextView email3;

    TextView velvetiaMail2;

    TextView idNr;

    TextView handlereg;

    TextView address2;

    TextView website;

    TextView paragraf1;

    TextView paragraf2;

    TextView streitbeilegungTitle;

    TextView streitbeilegungText1;

    TextView streitbeilegungLink;

    TextView streitbeilegungText2;

    /**
     * May be null, since its lookup is the only optional one.
     */
    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_impressum, container, false);
    }

    /**
     * Six views get the medium face and the other twenty the light one, plus title on tablets. It
     * relies on inject having run, so it is called right after it in onViewCreated.
     */
    public void applyImprintFonts() {
        FontUtils.getInst().setRobotoMedium(contact);
        FontUtils.getInst().setRobotoMedium(mitglieder);
        FontUtils.getInst().setRobotoLight(email1);
        FontUtils.getInst().setRobotoLight(email2);
        FontUtils.getInst().setRobotoLight(email3);
        FontUtils.getInst().setRobotoLight(mailBild);
        FontUtils.getInst().setRobotoLight(phone);
        FontUtils.getInst().setRobotoLight(phone2);
        FontUtils.getInst().setRobotoLight(phoneBild);
        FontUtils.getInst().setRobotoLight(phoneBild2);
        FontUtils.getInst().setRobotoLight(velvetiaMail);
        FontUtils.getInst().setRobotoLight(velvetiaMail2);
        FontUtils.getInst().setRobotoMedium(anliegen);
        FontUtils.getInst().setRobotoMedium(anbieterkennung);
        FontUtils.getInst().setRobotoLight(address);
        FontUtils.getInst().setRobotoLight(fax);
        FontUtils.getInst().setRobotoLight(address2);
        FontUtils.getInst().setRobotoLight(idNr);
        FontUtils.getInst().setRobotoLight(handlereg);
        FontUtils.getInst().setRobotoLight(paragraf1);
        FontUtils.getInst().setRobotoLight(paragraf2);
        FontUtils.getInst().setRobotoMedium(website);
        FontUtils.getInst().setRobotoMedium(streitbeilegungTitle);
        FontUtils.getInst().setRobotoLight(streitbeilegungText1);
        FontUtils.getInst().setRobotoLight(streitbeilegungText2);
        FontUtils.getInst().setRobotoLight(streitbeilegungLink);
        // title is styled only when Utils.isTablet() returns true.
        if (Utils.isTablet()) {
            FontUtils.getInst().setRobotoLight(title);
        }
    }

    /**
     * Injection must come before the font and setText calls, since those fields are null until it
     * runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        applyImprintFonts();

        // The span runs from 0 to content.length(), so the underline covers the whole string. A
        // 20-character text, for example, is underlined over 0 to 20.
        SpannableString content = new SpannableString(getResources().getString(R.string.information_impressum_email_bildkontakte));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mailBild.setText(content);
        mailBild.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EXTRA_EMAIL takes a String array, here one recipient from
                // imprint_mail_bildkontakte. createChooser lets the user pick the sending app.
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { getString(R.string.imprint_mail_bildkontakte) });
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // The text shown comes from the display resource, while the dialed number comes from
        // imprint_phone with a tel: prefix. For example, a resource value of 0123 gives the URI
        // tel:0123.
        SpannableString content1 = new SpannableString(getResources().getString(R.string.information_impressum_phone_bildkontakte));
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        phoneBild.setText(content1);
        phoneBild.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number in the dialer without placing the call, so
                // no call permission is needed. Any exception from startActivity, such as when no
                // dialer app exists, is swallowed and the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.imprint_phone)));
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // The second phone entry repeats the first: same display text, same dialed number, same
        // swallowed failure.
        SpannableString content2 = new SpannableString(getResources().getString(R.string.information_impressum_phone_bildkontakte));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        phoneBild2.setText(content2);
        phoneBild2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.imprint_phone)));
                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // The displayed text and the recipient come from two different resources,
        // information_impressum_velvetia_mail and imprint_mail_velvetia.
        SpannableString content3 = new SpannableString(getResources().getString(R.string.information_impressum_velvetia_mail));
        content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
        velvetiaMail.setText(content3);
        velvetiaMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { getString(R.string.imprint_mail_velvetia) });
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // The second mail entry repeats the text and the recipient of the one above.
        SpannableString content4 = new SpannableString(getResources().getString(R.string.information_impressum_velvetia_mail));
        content4.setSpan(new UnderlineSpan(), 0, content4.length(), 0);
        velvetiaMail2.setText(content4);
        velvetiaMail2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { getString(R.string.imprint_mail_velvetia) });
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // The shown text and the link given to OpenBrowserAction come from the same resource, so
        // the visible text is exactly the address that opens. perform is called at once on each
        // tap.
        SpannableString content5 = new SpannableString(getResources().getString(R.string.information_impressum_streitbeilegung_link));
        content5.setSpan(new UnderlineSpan(), 0, content5.length(), 0);
        streitbeilegungLink.setText(content5);
        streitbeilegungLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OpenBrowserAction linkAction = new OpenBrowserAction(getString(R.string.information_impressum_streitbeilegung_link));
                linkAction.perform();
            }
        });
    }




}
