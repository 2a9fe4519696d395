package co.gov.fenvorix.beps.log;

import com.google.gson.Gson;

/**
 * The Class Serializer.
 */
public class Serializer {

	/**
	 * Serializar.
	 *
	 * @param objeto the objeto
	 * @return the JSON text of the objeto
	 */
	public static String serializar(Object objeto){
		return new Gson().toJson(objeto);
	}

}
