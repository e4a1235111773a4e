package binding.home.listener;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.HomeActivity_ViewBinding;

/** The same click as BtnNewsClick: target.onViewClicked tells the views apart. */
public class MenuTopbarClick extends BtnNewsClick {

    public MenuTopbarClick(HomeActivity_ViewBinding binding, HomeActivity target) {
        super(binding, target);
    }
}
