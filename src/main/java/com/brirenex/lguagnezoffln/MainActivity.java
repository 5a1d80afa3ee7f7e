/*
 * Builds the launcher list in code: a two-column grid of TextViews, one per class in SCREENS,
 * labelled with its simple name. Tapping a row starts that class by explicit intent. The adapter
 * reads SCREENS directly, so its order is the on-screen order, and its length is the item count.
 */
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

    /**
     * Each entry must be an Activity declared in the manifest, or startActivity throws
     * ActivityNotFoundException when its row is tapped.
     */
    static final Class<?>[] SCREENS = {
            Audioplayer.class,
            AudioplayerActivity.class,
            AudioPlayerActivity.class,
            AudioPlayer.class,
            Audioplayer_1590740625_a925402d90.class,
            Audioplayer_1590740917_cbeb0c570e.class,
            Audioplayer_1590741064_c502ba63e0.class,
            Audioplayer_1590743970_6d9ad54608.class,
            Audioplayer_1590744105_677ad7568c.class,
            Audioplayer_1590744361_ecc597cd3e.class,
            Audioplayer_1590744438_fe0b275bb3.class,
            Audioplayer_1590745784_177943817a.class,
            Audioplayer_1590745851_97a9a29f22.class,
            Audioplayer_1590745926_7bab128b3f.class,
            Audioplayer_1590746038_563cec6bc9.class,
            Audioplayer_1590749786_03ebb28b43.class,
            Audioplayer_1590749985_bdeca0534c.class,
            Audioplayer_1590750080_71d9783734.class,
            Audioplayer_1590750147_f1c4102e12.class,
            Audioplayer_1590750248_a148d6ab2e.class,
            Audioplayer_1590750456_b3ccff1777.class,
            Audioplayer_1590750531_57d8bbcd8c.class,
            Audioplayer_1590750614_557f6f199d.class,
            Audioplayer_1590752676_ec98d91f87.class,
            Audioplayer_1590752792_c242464e3d.class,
            Audioplayer_1590752985_2f3c21e2a2.class,
            Audioplayer_1590753096_36855e131b.class,
            Audioplayer_1590753245_af03241091.class,
            Audioplayer_1590753313_a808ea7c8f.class,
            Audioplayer_1590753391_740a146926.class,
            Audioplayer_1590753530_d1bb23d494.class,
            Audioplayer_1590753599_8441592e8e.class,
            Audioplayer_1590753666_0bfe65c1fc.class,
            Audioplayer_1590753738_9cd23dec85.class,
            Audioplayer_1590753824_3e8d03004b.class,
            Audioplayer_1590753968_b5a96e4ab6.class,
            Audioplayer_1600866963_85eb4be175.class,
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
                // Rows are made in code with no layout file; padding values are raw pixels, so
                // spacing varies with screen density.
                TextView view = new TextView(parent.getContext());
                view.setPadding(24, 24, 24, 24);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // final so the anonymous click listener can capture it; the listener is replaced
                // on every bind because recycled views change position.
                final Class<?> screen = SCREENS[position];
                ((TextView) holder.itemView).setText(screen.getSimpleName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Explicit intent naming the screen's class, so no intent filter is
                        // needed.
                        startActivity(new Intent(MainActivity.this, screen));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return SCREENS.length;
            }
        });
        // The list becomes the whole content view; there is no layout resource.
        setContentView(list);
    }
}
