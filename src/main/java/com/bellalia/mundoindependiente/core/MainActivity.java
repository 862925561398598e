/*
 * Main activity. It puts the front page in content_frame on a fresh start, and the options menu
 * swaps the other screens into that same frame with withArguments bundles. Actualizar calls update
 * on whatever BaseFragment is shown. The interstitial is created here, and the fragments load and
 * show it through the public methods.
 */
package com.bellalia.mundoindependiente.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

import com.bellalia.mundoindependiente.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The start: the front page in content_frame, the other screens from the options menu, and the
 * interstitial that FragmentPortada shows every few opened links.
 */
public class MainActivity extends Activity {

    /**
     * One ad instance for the activity's life. It is reloaded after being shown.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(ConstValues.INTERSTITIAL_AD_UNIT_ID);
        // Starts loading at once so an ad can be ready by the time a link is opened.
        reloadInterstitial();

        // After recreation the fragment manager restores content_frame, so adding the front page
        // again would replace the restored screen.
        if (savedInstanceState == null)
            showFragment(portada());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_portada)
        {
            showFragment(portada());
        }
        else if (id == R.id.menu_torneo_local)
        {
            // Each tournament uses its own cache keys and URLs for matches and rounds, under a
            // fixed title.
            showFragment(partidosPorTipo("Torneo local", ConstValues.DATA_KEY_PARTIDOS_POR_TIPO, ConstValues.URL_DATA_FILE_PARTIDOS_POR_TIPO,
                    ConstValues.DATA_KEY_FECHAS, ConstValues.URL_DATA_FILE_FECHAS));
        }
        else if (id == R.id.menu_transicion)
        {
            showFragment(partidosPorTipo("Transición", ConstValues.DATA_KEY_PARTIDOS_POR_TIPO_TRANSICION, ConstValues.URL_DATA_FILE_PARTIDOS_POR_TIPO_TRANSICION,
                    ConstValues.DATA_KEY_FECHAS_TRANSICION, ConstValues.URL_DATA_FILE_FECHAS_TRANSICION));
        }
        else if (id == R.id.menu_plantel)
        {
            showFragment(BaseFragment.withArguments(new FragmentPlantel(), FragmentPlantel.TITULO, "Plantel",
                    FragmentPlantel.DATA_KEY, ConstValues.DATA_KEY_CONVOCATORIA, FragmentPlantel.URL_DATA_FILE, ConstValues.URL_DATA_FILE_CONVOCATORIA));
        }
        else if (id == R.id.menu_actualizar)
        {
            // Asks the displayed screen to refresh. FragmentAjustes is not a BaseFragment, so
            // there it does nothing.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof BaseFragment)
                ((BaseFragment) fragment).update();
        }
        else if (id == R.id.menu_ajustes)
        {
            showFragment(new FragmentAjustes());
        }
        else
        {
            // Unknown items go to the framework, which returns false for them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private static Fragment portada() {
        return BaseFragment.withArguments(new FragmentPortada(), FragmentPortada.TITULO, "Portada");
    }

    /**
     * Packs the five strings into the argument bundle under FragmentPartidosPorTipo's keys.
     */
    private static Fragment partidosPorTipo(String titulo, String dataKey, String urlDataFile, String dataKeyFechas, String urlDataFileFechas) {
        return BaseFragment.withArguments(new FragmentPartidosPorTipo(), FragmentPartidosPorTipo.TITULO, titulo,
                FragmentPartidosPorTipo.DATA_KEY, dataKey, FragmentPartidosPorTipo.URL_DATA_FILE, urlDataFile,
                FragmentPartidosPorTipo.DATA_KEY_FECHAS, dataKeyFechas, FragmentPartidosPorTipo.URL_DATA_FILE_FECHAS, urlDataFileFechas);
    }

    /**
     * Replaces the current screen without adding to the back stack, so Back leaves the activity.
     */
    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim)
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    public InterstitialAd getFmbmInterstitial() {
        return interstitial;
    }

    public void reloadInterstitial() {
        // Skips loading while an ad is ready, so repeated calls don't request a second one.
        if (!interstitial.isLoaded())
            interstitial.loadAd(new AdRequest.Builder().build());
    }

    // Shows the interstitial when one is loaded, and says whether it did.
    public boolean showInterstitial() {
        // Returns false when no ad is loaded, so the caller can go on without waiting.
        if (!interstitial.isLoaded())
            return false;
        interstitial.show();
        return true;
    }

    /**
     * Public static so the framework can recreate it with its no-argument constructor.
     */
    public static class FragmentAjustes extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            getActivity().getActionBar().setTitle("Ajustes");
        }
    }
}
