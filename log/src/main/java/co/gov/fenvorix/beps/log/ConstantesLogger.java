package co.gov.fenvorix.beps.log;

/**
 * The Class ConstantesLogger.
 */
public class ConstantesLogger {
	
	/** The Constant LOGGER_RESPALDO. */
	public final static String LOGGER_RESPALDO="RESPALDO";
	
	/** The Constant INICIO_XML. */
	public final static String INICIO_XML="<metadatos>";
	
	/** The Constant FIN_XML. */
	public final static String FIN_XML="</metadatos>";
	
	/** The Constant INICIO_METADATA. */
	public final static String INICIO_METADATA="<metadata>";
	
	/** The Constant FIN_METADATA. */
	public final static String FIN_METADATA="</metadata>";
	
	/** The Constant INICIO_NOMBRE. */
	public final static String INICIO_NOMBRE="<nombre>";
	
	/** The Constant FIN_NOMBRE. */
	public final static String FIN_NOMBRE="</nombre>";
	
	/** The Constant INICIO_VALOR. */
	public final static String INICIO_VALOR="<valor>";
	
	/** The Constant FIN_VALOR. */
	public final static String FIN_VALOR="</valor>";
	
	
	/** The Constant OBJETO_NEGOCIO_ENTRADA. */
	public final static String OBJETO_NEGOCIO_ENTRADA="OBJETO_NEGOCIO_ENTRADA";
	
	/** The Constant OBJETO_CONTEXTO_ENTRADA. */
	public final static String OBJETO_CONTEXTO_ENTRADA="OBJETO_CONTEXTO_ENTRADA";
	
	/** The Constant OBJETO_NEGOCIO_SALIDA. */
	public final static String OBJETO_NEGOCIO_SALIDA="OBJETO_NEGOCIO_SALIDA";
	
	/** The Constant TIEMPO_EJECUCION. */
	public final static String TIEMPO_EJECUCION="TIEMPO_EJECUCION";
	
	/** The Constant ID_TRANSACCION. */
	public final static String ID_TRANSACCION="ID_TRANSACCION";
	
	/** The Constant OPERACION. */
	public final static String OPERACION="OPERACION";
	
	/** The Constant ORIGEN. */
	public final static String ORIGEN="ORIGEN";
	
	/** The Constant PAYLOAD. */
	public final static String PAYLOAD="PAYLOAD";
	
	/** The Constant METADATA. */
	public final static String METADATA="METADATA";
	
	/** The Constant TRAZA_ERROR. */
	public final static String TRAZA_ERROR="TRAZA_ERROR";
	
	/** The Constant MENSAJE. */
	public final static String MENSAJE="MENSAJE";

}
