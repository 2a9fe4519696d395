/*
 * Checked exception holding a payload map, a string metadata map and an inner exception, all set
 * in the constructor and read back through getters.
 */
package co.gov.fenvorix.beps.excepciones;

import java.util.HashMap;

public class FunctionalException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, Object> payLoad = new HashMap<>();
	
	private HashMap<String, String> metaData = new HashMap<>();
		
	private Exception errorInterno;
	
	public FunctionalException(HashMap<String, Object> payLoad, HashMap<String, String> metaData,
			Exception errorInterno) {
		// The inner exception is not passed up, so getCause() stays null; read it through
		// getErrorInterno.
		super();
		this.payLoad = payLoad;
		this.metaData = metaData;
		this.errorInterno = errorInterno;
	}	

	public HashMap<String, Object> getPayLoad() {
		return payLoad;
	}

	public HashMap<String, String> getMetaData() {
		return metaData;
	}

	public Exception getErrorInterno() {
		return errorInterno;
	}
	
	

}
