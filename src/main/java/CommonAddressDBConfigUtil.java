/*
 * Command-line tool whose main writes the ORMLite table config file commonaddress_db_config.txt
 * for the one entity class listed in classes.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.symeza.symeza.cn_zsdc_10298.commonaddress.CommonAddressData;

public class CommonAddressDBConfigUtil extends OrmLiteConfigUtil {
	private static final Class<?>[] classes = new Class[] {
			CommonAddressData.class
			};

	public static void main(String[] args) throws Exception {
		writeConfigFile("commonaddress_db_config.txt", classes);
	}
}
