/*
 * Binds moments to rows with a time, a text snippet and a completed checkbox, and forwards row
 * taps to the host activity by moment identifier. A moment counts as completed when the user
 * database holds an Entry for its identifier, looked up again on each bind. The row's context must
 * be an AppCompatActivity that also implements MomentSelection, since both casts are made on it.
 */
package com.calvirel.easternow.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirel.easternow.R;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.utilities.Font;

import java.util.List;

public class MomentAdapter extends RecyclerView.Adapter<MomentAdapter.MomentViewHolder> {

    private List<Moment> momentList;

    public MomentAdapter(List<Moment> momentList) {
        this.momentList = momentList;
    }

    @Override
    public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View momentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.moment_item, parent, false);

        return new MomentViewHolder(momentView);
    }

    @Override
    public void onBindViewHolder(final MomentViewHolder holder, int position) {
        Moment moment = momentList.get(position);

        // Captured as a final local so that the click listener reports the identifier of the
        // moment bound at this moment.
        final String momentIdentifier = moment.getIdentifier();
        holder.timeTx.setText(moment.getFormattedTime());
        holder.previewTx.setText(moment.getSnippet());

        // Check if it's been completed
        AppCompatActivity activity = (AppCompatActivity) holder.itemView.getContext();
        Entry entry = UserDatabase.with(activity).getEntry(moment.getIdentifier());
        // Set on every bind, so a recycled row never keeps the checked state of the moment it
        // showed before.
        holder.isCompletedCb.setChecked(entry != null);

        // Each bind replaces the previous listener; the cast throws unless the hosting activity
        // implements MomentSelection.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MomentSelection) holder.itemView.getContext()).onMomentClick(momentIdentifier);
            }
        });

        // Apply fonts
        holder.timeTx.setTypeface(Font.getTypeFace(holder.timeTx.getContext(), Font.WORK_SANS_REGULAR));
        holder.previewTx.setTypeface(Font.getTypeFace(holder.previewTx.getContext(), Font.OPEN_SANS_REGULAR));
    }

    @Override
    public int getItemCount() {
        return momentList.size();
    }

    static class MomentViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox isCompletedCb;
        private TextView timeTx;
        private TextView previewTx;

        MomentViewHolder(View itemView) {
            super(itemView);
            isCompletedCb = (AppCompatCheckBox) itemView.findViewById(R.id.is_completed_check_box);
            timeTx = (TextView) itemView.findViewById(R.id.time_tx);
            previewTx = (TextView) itemView.findViewById(R.id.preview_tx);
        }
    }

    /**
     * Implemented by the host activity to receive the identifier of a tapped moment.
     */
    public interface MomentSelection {
        void onMomentClick(String identifier);
    }
}
