/*
 * Binds the imprint layout's twenty-seven text views to fields of InformationImpressumFragment and
 * clears them again in reset. inject finds each view by resource id in source through the Finder,
 * casts it to TextView and assigns it. Twenty-six lookups are required: a missing id makes the
 * Finder report the field named in the description, and inject stops at that point. Only the title
 * lookup is optional, so title alone may end up null. No click handlers are set here, because the
 * fragment attaches its own after injection.
 */
package com.symedex.bildkontakte.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvetia.bildkontakte.R;

public class InformationImpressumFragment$$ViewInjector {
  /**
   * target is not final here because no listener captures it. source is the root view that
   * InformationImpressumFragment passes from onViewCreated.
   */
  public static void inject(ButterKnife.Finder finder, InformationImpressumFragment target, Object source) {
    View view;
    // Each cast assumes the view under that id is a TextView; a view of another type makes the
    // cast throw ClassCastException.
    view = finder.findRequiredView(source, R.id.information_impressum_contact, "field 'contact'");
    target.contact = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_mitglieder, "field 'mitglieder'");
    target.mitglieder = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_email, "field 'email1'");
    target.email1 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_email_bildkontakte, "field 'mailBild'");
    target.mailBild = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_phome, "field 'phone'");
    target.phone = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_phone_bildkontakte, "field 'phoneBild'");
    target.phoneBild = (TextView)view;
    // The remaining required lookups follow the same find, cast and assign pattern, one field
    // each, in the order they appear.
    view = finder.findRequiredView(source, R.id.information_impressum_anliegen, "field 'anliegen'");
    target.anliegen = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_email2, "field 'email2'");
    target.email2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_velvetia_mail, "field 'velvetiaMail'");
    target.velvetiaMail = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_anbieterkennung, "field 'anbieterkennung'");
    target.anbieterkennung = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_address, "field 'address'");
    target.address = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_phone2, "field 'phone2'");
    target.phone2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_phone_bildkontakte2, "field 'phoneBild2'");
    target.phoneBild2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_fax, "field 'fax'");
    target.fax = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_email3, "field 'email3'");
    target.email3 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_velvetia_mail2, "field 'velvetiaMail2'");
    target.velvetiaMail2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_id_nr, "field 'idNr'");
    target.idNr = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_handelsregister, "field 'handlereg'");
    target.handlereg = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_address2, "field 'address2'");
    target.address2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_website, "field 'website'");
    target.website = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_website_paragraf1, "field 'paragraf1'");
    target.paragraf1 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_website_paragraf2, "field 'paragraf2'");
    target.paragraf2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_streitbeilegung, "field 'streitbeilegungTitle'");
    target.streitbeilegungTitle = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_streitbeilegung_text1, "field 'streitbeilegungText1'");
    target.streitbeilegungText1 = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_streitbeilegung_link, "field 'streitbeilegungLink'");
    target.streitbeilegungLink = (TextView)view;
    view = finder.findRequiredView(source, R.id.information_impressum_streitbeilegung_text2, "field 'streitbeilegungText2'");
    target.streitbeilegungText2 = (TextView)view;
    // title is the one optional lookup. The fragment styles it only on tablets, and a layout
    // without this id leaves it null.
    view = finder.findOptionalView(source, R.id.information_impressum_title);
    target.title = (TextView)view;
  }

  /**
   * Nulls all twenty-seven fields that inject assigns. Only the references are dropped; any
   * listeners the fragment set stay on the views.
   */
  public static void reset(InformationImpressumFragment target) {
    target.contact = null;
    target.mitglieder = null;
    target.email1 = null;
    target.mailBild = null;
    target.phone = null;
    target.phoneBild = null;
    target.anliegen = null;
    target.email2 = null;
    target.velvetiaMail = null;
    target.anbieterkennung = null;
    target.address = null;
    target.phone2 = null;
    target.phoneBild2 = null;
    target.fax = null;
    target.email3 = null;
    target.velvetiaMail2 = null;
    target.idNr = null;
    target.handlereg = null;
    target.address2 = null;
    target.website = null;
    target.paragraf1 = null;
    target.paragraf2 = null;
    target.streitbeilegungTitle = null;
    target.streitbeilegungText1 = null;
    target.streitbeilegungLink = null;
    target.streitbeilegungText2 = null;
    target.title = null;
  }
}
