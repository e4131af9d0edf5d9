/*
 * Lists the user's playlist from Utility.getUserPlayList and offers two buttons. One opens a link
 * from the ringtone_link string resource, and the other opens InAppBillingActivity. Both the list
 * and the remove-ads button state are refreshed on each onResume, where reloadItems replaces songs
 * and builds a new adapter.
 */
package grant.audio.cutter.and.joiner.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import grant.audio.cutter.and.joiner.InAppBillingActivity;
import grant.audio.cutter.and.joiner.R;
import grant.audio.cutter.and.joiner.adapter.SongsAdapter;
import grant.audio.cutter.and.joiner.utility.FileManager;
import grant.audio.cutter.and.joiner.utility.Utility;

import java.util.ArrayList;

public class SongsFragment extends Fragment {

    View view;
    private RecyclerView rv = null;
    /**
     * Stays null until the first reloadItems, which onResume calls.
     */
    private ArrayList<String> songs = null;

    Typeface tf;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_songs, container, false);

        FileManager.createDefaultFolder();

        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/font.ttf");

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);

        ((Button) view.findViewById(R.id.get_best_ringtones)).setTypeface(tf);

        view.findViewById(R.id.get_best_ringtones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // The button hides for 50 ms as a press flash and so cannot be tapped twice while
                // hidden.
                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);


                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // With NO_HISTORY, the launched activity does not stay in the history
                        // stack after the user leaves it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.setData(Uri.parse(getString(R.string.ringtone_link)));
                        startActivity(i);


                    }
                }, 50);


            }


        });


        ((Button) view.findViewById(R.id.remove_ads)).setTypeface(tf);

        view.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                v.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);


                        Intent intent = new Intent(getActivity(), InAppBillingActivity.class);
                        startActivity(intent);


                    }
                }, 50);


            }


        });


        return view;
    }


    public void reloadItems() {

        songs = Utility.getUserPlayList();


        rv.setAdapter(new SongsAdapter(this, songs));


        ((TextView) view.findViewById(R.id.no_media_prompt)).setTypeface(tf);

        // The empty-list prompt shows only when the playlist has no entries.
        if (songs.size() >= 1) {
            view.findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
        }

    }


    public void refresh() {
        reloadItems();
    }

    @Override
    public void onResume() {

        // onCreateView has already run by the time onResume is called, so rv and view exist when
        // reloadItems uses them.
        super.onResume();

        reloadItems();

        validateAds();

    }

    /**
     * First verifies the ad purchase, then asks whether ads should show, and hides the remove-ads
     * button when they should not. Nothing here makes the button visible again.
     */
    public void validateAds() {


        InAppBillingActivity.VerifyAdPurchase(getActivity());
        
        boolean showAds = InAppBillingActivity.showAd(getActivity());

        if (!showAds) {

            ((Button) view.findViewById(R.id.remove_ads)).setVisibility(View.GONE);

        }

    }


}
