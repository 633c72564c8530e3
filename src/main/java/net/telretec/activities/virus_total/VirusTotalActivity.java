package net.telretec.activities.virus_total;

import android.os.Bundle;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportActivity;

import net.telretec.R;
import net.telretec.activities.virus_total.virus_fragment.VirusMainFragment;

/**
 * Virus scan screen: hosts VirusMainFragment, which starts the report pages in the same container.
 */
public class VirusTotalActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets loadRootFragment and the report pages find this container. It also lets
        // restored fragments attach to it again.
        container.setId(R.id.main_container);
        setContentView(container);
        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.main_container, VirusMainFragment.newInstance());
        }
    }
}
