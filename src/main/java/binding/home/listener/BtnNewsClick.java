package binding.home.listener;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivity_ViewBinding;

/** A click that ButterKnife lets through once per frame, handed to target.onViewClicked. */
public class BtnNewsClick extends DebouncingOnClickListener {

    public HomeActivity target;

    public BtnNewsClick(HomeActivity_ViewBinding binding, HomeActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onViewClicked(view);
    }
}
