/*
 * Lets the user pick a reason for reporting a conversation as spam, and sends that report.
 * onViewCreated fills a single-choice list from a string array and adds a footer whose send button
 * stays disabled until a row is tapped. Send opens a confirmation dialog for the first five
 * reasons, whose OK button reports the checked position plus one with the conversation id and
 * finishes the activity on success. The sixth reason instead starts a pop-up activity for free
 * text, and any result from it finishes this activity.
 */
package com.symedex.bildkontakte.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;

import retrofit.RetrofitError;

public class ConversationSpamFragment extends Fragment {

    /**
     * Used as the request code for the free-text pop-up. onActivityResult does not compare against
     * it.
     */
    public static int spamRequestCode = 1459;

    /**
     * Indexed by list position for the tracking and toast text, so each index matches the row
     * showing that string.
     */
    public String[] spamReasons;
    ListView spamList;
    /**
     * The send button lives in the footer, not in the fragment layout, so it is found with
     * findViewById on the footer instead of being bound by the injector.
     */
    private Button sendButton;

    /**
     * Read from the "conversationId" argument. It stays null when there are no arguments, and is
     * passed as-is to reportSpam and the pop-up.
     */
    String conversationId;

    static class ViewHolder {
        TextView spamText;
    }

    /**
     * ArrayAdapter's getView inflates the row and sets the reason text, then this override applies
     * the font. The cast needs the row layout's root to be a TextView, which this ArrayAdapter
     * constructor requires anyway.
     */
    public class SpamListAdapter extends ArrayAdapter< String > {

        public SpamListAdapter( Context context , int resource , String[] list )
        {
            super( context , resource , list );
        }

        @Override
        public View getView( int position , View convertView , ViewGroup parent )
        {
            View view = super.getView( position , convertView , parent );

            FontUtils.getInst().setRobotoMedium((TextView) view);

            return view;
        }
    }

    public ConversationSpamFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_conversation_spam, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( getActivity() != null ) {

            BildkontakteApp.getTracker().trackScreen("Postfach/SpamMelden");

            // The action bar may be missing, so the title is set only when one is returned.
            ActionBar actionBar = Utils.getSupportActionBar( this );
            if ( actionBar != null ) {
                actionBar.setTitle( getResources().getString( R.string.conversation_spam_actionbar_title ) );
            }
        }
    }

    public void showSpamConfirmDialog( String text )
    {
        // A new builder is made for each confirmation, so no state carries over between dialogs.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getActivity() );

        // The text is wrapped in a font tag and parsed by Html.fromHtml, so any markup inside the
        // text is interpreted as well.
        String htmlMessage = "<font color='#009fe3'>" + text + "</font>";
        dialogBuilder.setMessage( Html.fromHtml(htmlMessage) );

        dialogBuilder.setPositiveButton( R.string.spam_dialog_notifiy , new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog , int which )
            {
                // The checked row is read when OK is pressed, not when the dialog opened.
                final int position = spamList.getCheckedItemPosition();

                // Reason numbers sent to the server start at 1, so the first row (position 0) is
                // sent as 1. The third argument is an empty string.
                Calls.reportSpam( conversationId , position + 1 , "" , new ApiCallback< StateModel >() {
                    @Override
                    public void onSuccess( StateModel result , boolean refreshed )
                    {
                        // The screen may have been left while the report was on its way.
                        if ( getActivity() == null ) return;
                        getActivity().finish();
                        Toast.makeText( getActivity() ,
                                getString( R.string.spam_dialog_sent ) + " " + spamReasons[position] ,
                                Toast.LENGTH_SHORT ).show();
                    }

                    @Override
                    public void onError( ErrorType errorType , RetrofitError error , StateModel response )
                    {
                        if ( getActivity() == null ) return;
                        // Both failure paths show the same toast and leave the activity open.
                        Toast.makeText( getActivity() ,
                                getString( R.string.spam_dialog_error ) + " " + spamReasons[position] ,
                                Toast.LENGTH_SHORT ).show();
                    }

                    @Override
                    public void onDataError( ErrorType errorType , BaseModel< StateModel > response )
                    {
                        if ( getActivity() == null ) return;
                        Toast.makeText( getActivity() ,
                                getString( R.string.spam_dialog_error ) + " " + spamReasons[position] ,
                                Toast.LENGTH_SHORT ).show();
                    }
                } );
            }
        } );

        dialogBuilder.setNegativeButton( R.string.dialog_cancel , new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog , int which ) {
                dialog.dismiss();
            }
        } );

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // Sets the action-bar title again after the dialog is shown. Unlike onResume, there is no
        // null check here.
        Utils.getSupportActionBar( this ).setTitle( getResources().getString( R.string.conversation_spam_actionbar_title ) );
    }

    /**
     * Click on Reason to Report spam
     * @param position
     */
    void onSpamTypeSelected( int position )
    {
        // The button is enabled on the first tap and is never disabled again here.
        sendButton.setEnabled( true );

        if ( getActivity() != null )
            BildkontakteApp.getTracker().trackEvent( "Field", "Change", "Postfach/Spam/" + spamReasons[position] );
    }

    /**
     * Init UI
     */
    @Override
    public void onViewCreated( View view , Bundle savedInstanceState )
    {
        super.onViewCreated( view , savedInstanceState );

        // Injection must come before any use of spamList below.
        ButterKnife.inject( this , view );

        spamReasons = getResources().getStringArray(R.array.conversation_spam_dialog);

        // In single-choice mode getCheckedItemPosition returns the tapped row. In other modes it
        // returns INVALID_POSITION.
        spamList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Inflates the footer for the ListView
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the footer is inflated on its own, so its root layout parameters are
        // not applied.
        View listFooter = inflater.inflate(R.layout.footer_spam_list, null);

        if (getArguments() != null) {
            conversationId = getArguments().getString("conversationId");
        }

        sendButton = (Button) listFooter.findViewById( R.id.spam_send );
        // The button stays disabled until onSpamTypeSelected runs, so send cannot fire with no
        // reason chosen.
        sendButton.setEnabled( false );
        sendButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                // Positions 0 to 5 are handled. No selection (-1) or any higher position does
                // nothing.
                int position = spamList.getCheckedItemPosition();

                Intent i = null;

                switch ( position ) {

                    case 0:
                    {
                        showSpamConfirmDialog( getResources().getString(R.string.spam_confirm_benutzer) );
                        break;
                    }

                    case 1:
                    {
                        showSpamConfirmDialog( getResources().getString(R.string.spam_confirm_abzocke) );
                        break;
                    }

                    case 2:
                    {
                        showSpamConfirmDialog( getResources().getString(R.string.spam_confirm_falsche) );
                        break;
                    }

                    case 3:
                    {
                        showSpamConfirmDialog( getResources().getString(R.string.spam_confirm_promiment) );
                        break;
                    }

                    case 4:
                    {
                        showSpamConfirmDialog( getResources().getString(R.string.spam_confirm_sexual) );
                        break;
                    }

                    case 5: // other reasons are entered as text
                    {
                        BildkontakteApp.getTracker().trackScreen("Postfach/SpamMeldenSonstigeGruende");

                        // Opens the pop-up activity's text screen, passing the conversation id so
                        // the free-text report can be tied to it.
                        i = new Intent(BildkontakteApp.getAppContext(), BasePopUpActivity.class);
                        i.putExtra("fragment_type", R.id.fragment_type_text);
                        i.putExtra("extra_type", 2);
                        i.putExtra("conversationId", conversationId);

                        startActivityForResult(i , spamRequestCode);
                        break;
                    }

                }
            }
        } );

        // Passing false for isSelectable keeps the footer from being checked or firing item
        // clicks, so list positions stay aligned with spamReasons.
        spamList.addFooterView(listFooter, null, false);
        spamList.setAdapter(new SpamListAdapter(getActivity(), R.layout.item_single_selection_list, spamReasons));
    }

    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data )
    {
        super.onActivityResult(requestCode , resultCode , data);

        // Finishes whatever the requestCode and resultCode are, including when the pop-up was
        // cancelled.
        getActivity().finish();
    }
}
