/*
 * Holder for the single title-header row. It looks up the title_text view once, at construction,
 * so binding can set text and alpha on it directly.
 */
package com.dorsavia.eventcast.views.crvs.title_header;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorsavia.eventcast.R;

public class TitleHeaderViewHolder extends RecyclerView.ViewHolder  {
    public TextView titleLabel;

    public TitleHeaderViewHolder(View itemView) {
        super(itemView);
        titleLabel = itemView.findViewById(R.id.title_text);

    }
}
