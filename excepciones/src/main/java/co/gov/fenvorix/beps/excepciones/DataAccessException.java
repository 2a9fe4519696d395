/*
 * Checked FunctionalException subtype with no extra state; its constructor forwards payload,
 * metadata and inner error unchanged.
 */
package co.gov.fenvorix.beps.excepciones;

import java.util.HashMap;

public class DataAccessException extends FunctionalException {

	private static final long serialVersionUID = 1L;

	public DataAccessException(HashMap<String, Object> payLoad, HashMap<String, String> metaData, Exception errorInterno) {
		super(payLoad, metaData, errorInterno);
	}
}
