/*
 * Shows three fragments in a ViewPager and titles the tabs from the abas string array.
 */
package mirivel.compartilhador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Opens on the three tabs. The idChave extra, when given, is read by each tab's fragment.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Final so the anonymous adapter can read it; its length sets the number of pages.
        final String[] abas = getResources().getStringArray(R.array.abas);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new FragmentNovo();
                    case 1: return new FragmentMaisCompartilhados();
                    // Every position from 2 up gets this fragment, so an abas array longer than
                    // three would repeat it.
                    default: return new FragmentAleatorios();
                }
            }

            @Override
            public int getCount() {
                return abas.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return abas[position];
            }
        });
    }

}
