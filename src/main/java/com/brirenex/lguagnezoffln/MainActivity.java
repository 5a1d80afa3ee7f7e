package com.brirenex.lguagnezoffln;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: lists every player screen by title and opens the one tapped.
 */
public class MainActivity extends Activity {

    static final Class<?>[] SCREENS = {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        RecyclerView list = new DetachingRecyclerView(this);
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setPadding(24, 24, 24, 24);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Class<?> screen = SCREENS[position];
                ((TextView) holder.itemView).setText(screen.getSimpleName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, screen));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return SCREENS.length;
            }
        });
        setContentView(list);
    }
}
