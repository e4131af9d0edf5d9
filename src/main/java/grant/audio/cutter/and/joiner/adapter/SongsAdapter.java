/*
 * Lists saved songs for SongsFragment, with one TextView row per path that shows only the file
 * name.
 */
package grant.audio.cutter.and.joiner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import grant.audio.cutter.and.joiner.R;
import grant.audio.cutter.and.joiner.fragment.SongsFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * One row a saved song, showing its file name.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.Holder> {

    private final SongsFragment fragment;
    private final ArrayList<String> songs;

    public SongsAdapter(SongsFragment fragment, ArrayList<String> songs) {
        this.fragment = fragment;
        this.songs = songs;
    }

    /**
     * The row's view is the TextView itself, so item_song's root must be a TextView, or the cast
     * in onCreateViewHolder fails.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView name) {
            super(name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.item_song, parent, false));
    }

    /**
     * getName drops the folders, so a path ending in /mix.mp3 shows as mix.mp3.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(new File(songs.get(position)).getName());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
