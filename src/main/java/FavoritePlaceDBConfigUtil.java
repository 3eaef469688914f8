/*
 * Command-line tool whose main writes the ORMLite table config file favoriteplace_db_config.txt
 * for the one entity class listed in classes.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.symeza.symeza.cn_zsdc_10298.favoriteplace.FavoritePlaceData;

public class FavoritePlaceDBConfigUtil extends OrmLiteConfigUtil {
	private static final Class<?>[] classes = new Class[] {
			FavoritePlaceData.class
			};

	public static void main(String[] args) throws Exception {
		writeConfigFile("favoriteplace_db_config.txt", classes);
	}
}
