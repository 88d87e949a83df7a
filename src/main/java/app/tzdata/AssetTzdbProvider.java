package app.tzdata;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Concrete implementation of {@link ZoneRulesInitializer} that loads data from Asset files.
 */
final class AssetTzdbProvider extends ZoneRulesInitializer {

    /**
     * The android context
     */
    private final Context context;

    /**
     * The file name
     */
    private final String fileName;

    /**
     * Creates an instance of {@link AssetTzdbProvider} for the specified file.
     *
     * @param context
     *            the android context
     * @param fileName
     *            the file name
     */
    AssetTzdbProvider(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    protected void initializeProviders() {
        InputStream stream = null;
        TzdbZoneRulesProvider provider;
        try {
            stream = context.getAssets().open(fileName);
            provider = new TzdbZoneRulesProvider(stream);
        } catch (IOException ex) {
            throw new IllegalStateException(fileName + " missing from assets", ex);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
        ZoneRulesProvider.registerProvider(provider);
    }
}
