/*
 * Writes structured Log4j records in which every entry carries a transaction id, an operation and
 * an origin. Each public logging method builds a payload map and a metadata map, and crearMensaje
 * packs them into a MapMessage: the payload as its map text and the metadata as an XML string from
 * obtenerXML. The message goes to the Log4j logger named after the operation, from a new thread
 * started for each call. The trace methods share the fechaInicio state of the instance: the first
 * call records the start and serializes the input objects, and later calls add the seconds elapsed
 * since that first call and serialize the output.
 */
package co.gov.fenvorix.beps.log;

import co.gov.fenvorix.beps.excepciones.DataAccessException;
import co.gov.fenvorix.beps.excepciones.FunctionalException;
import co.gov.fenvorix.beps.excepciones.LogicalException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.MapMessage;

/**
 * The Class LoggerBeps.
 */
public class LoggerBeps implements Serializable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
		
	/** The logger. */
	private Logger logger;
	
	/** The id transaccion. */
	private String idTransaccion;
	
	/** The operacion. */
	private String operacion;
	
	/** The origen. */
	private String origen;
	
	/** The fecha inicio. */
	private Calendar fechaInicio=null;

	/**
	 * Instantiates a new logger beps.
	 *
	 * @param operacion the operacion
	 * @param origen the origen
	 */
	public LoggerBeps(String operacion, String origen) {
		super();
		// Each instance built here gets its own random id; the three-argument constructor lets
		// several instances share an existing id.
		this.idTransaccion = UUID.randomUUID().toString();
		this.operacion = operacion;
		this.origen = origen;
		// The logger is looked up by the operation value, so the Log4j configuration that applies
		// depends on that string.
		this.logger = LogManager.getLogger(operacion);
	}
	
	/**
	 * Instantiates a new logger beps.
	 *
	 * @param operacion the operacion
	 * @param origen the origen
	 * @param idTransaccion the id transaccion
	 */
	public LoggerBeps(String operacion, String origen, String idTransaccion) {
		super();
		this.idTransaccion = idTransaccion;
		this.operacion = operacion;
		this.origen = origen;
		this.logger = LogManager.getLogger(operacion);
	}
	
	
	/**
	 * Info.
	 *
	 * @param mensaje the mensaje
	 */
	public void info(String mensaje){
		HashMap<String, Object> payLoad=new HashMap<>();
		// The key here is lowercase "mensaje", not ConstantesLogger.MENSAJE as used by
		// trace(String).
		payLoad.put("mensaje", mensaje);
		info(payLoad,new HashMap<String, String>());
	}
	
	/**
	 * Info.
	 *
	 * @param payLoad the pay load
	 * @param metaData the meta data
	 */
	public void info(HashMap<String, Object> payLoad, HashMap<String, String> metaData){
		try {
			final MapMessage mensajeDatos= crearMensaje(payLoad, metaData);
			// The message is built on the calling thread but written by a thread started for this
			// call, so the method returns before the record is written and records from successive
			// calls can reach the appenders in any order.
			Thread hilo=new Thread(){
				public void run() {
					logger.info(mensajeDatos);
					super.run();
				}
			};
			hilo.start();
		} catch (Exception e) {
			 // If building the message or starting the thread throws, the message is rebuilt and
			 // logged at once at error level with the exception, whatever level was asked for.
			 logger.error(crearMensaje(payLoad, metaData),e);
		}
		
	}
	
	/**
	 * Error.
	 *
	 * @param payLoad the pay load
	 * @param metaData the meta data
	 */
	public void error(HashMap<String, Object> payLoad, HashMap<String, String> metaData ){
		try {
			final MapMessage mensajeDatos= crearMensaje(payLoad, metaData);
			Thread hilo=new Thread(){
				public void run() {
					logger.error(mensajeDatos);
					super.run();
				}
			};
			hilo.start();
		} catch (Exception e) {
			logger.error(crearMensaje(payLoad, metaData),e);
		}
		
	}
	
	/**
	 * Error.
	 *
	 * @param t the t
	 */
	public void error(final Exception t){
		HashMap<String, Object> payLoad=new HashMap<>();
		HashMap<String, String> metaData=new HashMap<>();
		try {
			FunctionalException error= null;
			 // For these types, the stack trace stored comes from getErrorInterno() rather than
			 // from t, and the exception's own payload and metadata are merged in, replacing any
			 // key of the same name already set.
			 if(t instanceof DataAccessException || t instanceof LogicalException || t instanceof FunctionalException){
				 error = (FunctionalException)t;
				 payLoad.put(ConstantesLogger.TRAZA_ERROR, getStackTrace(error.getErrorInterno()));
				 payLoad.putAll(error.getPayLoad());
				 metaData.putAll(error.getMetaData());
			 }else{
				 // The message is stored as returned, so it may be null.
				 payLoad.put(ConstantesLogger.MENSAJE, t.getMessage());
				 payLoad.put(ConstantesLogger.TRAZA_ERROR, getStackTrace(t));
			 }		
			final MapMessage mensajeDatos= crearMensaje(payLoad, metaData);
			Thread hilo=new Thread(){
				public void run() {
					// t is passed as well, so Log4j can render the throwable next to the map.
					logger.error(mensajeDatos, t);
					super.run();
				}
			};
			hilo.start();
		} catch (Exception e) {
			// The fallback logs whatever entries were put into the maps before the failure.
			logger.error(crearMensaje(payLoad, metaData),e);
		}
	}

	
	/**
	 * Trace.
	 *
	 * @param payLoad the pay load
	 * @param metaData the meta data
	 */
	public void trace(HashMap<String, Object> payLoad, HashMap<String, String> metaData ){
		try {
			HashMap<String, Object> objetos=new HashMap<String, Object>();
			// fechaInicio is never reset, so only the first trace call on an instance is handled
			// as an entry and every later call is handled as an exit timed from that first call.
			if(fechaInicio==null){
				fechaInicio=Calendar.getInstance();
				objetos.putAll(payLoad);
				if(payLoad.get(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA)!=null){					
					// Input objects are replaced by their Serializer text, and a missing one is
					// replaced by a fixed note, so both keys are always present in the entry
					// record.
					String objetoSerializado=Serializer.serializar(payLoad.get(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA));
					objetos.put(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA, objetoSerializado);
				}else{
					objetos.put(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA, "No se encontró objeto de entrada de negocio");
				}
				if(payLoad.get(ConstantesLogger.OBJETO_CONTEXTO_ENTRADA)!=null){					
					String objetoSerializado=Serializer.serializar(payLoad.get(ConstantesLogger.OBJETO_CONTEXTO_ENTRADA));
					objetos.put(ConstantesLogger.OBJETO_CONTEXTO_ENTRADA, objetoSerializado);
				}else{
					objetos.put(ConstantesLogger.OBJETO_CONTEXTO_ENTRADA, "No se encontró objeto de entrada de contexto");
				}
				
			}else{
				Calendar fechaFin=Calendar.getInstance();
				// Float division keeps the fraction: a difference of 2350 ms gives 2.35 seconds.
				Float tiempoEjecucion=(fechaFin.getTimeInMillis()-fechaInicio.getTimeInMillis())/(float)1000;
				objetos.putAll(payLoad);
				if(payLoad.get(ConstantesLogger.OBJETO_NEGOCIO_SALIDA)!=null){				
					
					String objetoSerializado=Serializer.serializar(payLoad.get(ConstantesLogger.OBJETO_NEGOCIO_SALIDA));
					objetos.put(ConstantesLogger.OBJETO_NEGOCIO_SALIDA, objetoSerializado);
				}else{
					objetos.put(ConstantesLogger.OBJETO_NEGOCIO_SALIDA, "No se encontró objeto de salida de negocio");
				}
				objetos.put(ConstantesLogger.TIEMPO_EJECUCION, tiempoEjecucion);
				// The elapsed time is also written into the caller's metaData map, which is
				// changed in place.
				metaData.put(ConstantesLogger.TIEMPO_EJECUCION, tiempoEjecucion.toString());
				// The input object copied in by putAll is removed, so the exit record holds only
				// the output.
				objetos.remove(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA);
			}			
			final MapMessage mensaje= crearMensaje(objetos, metaData);
			Thread hilo=new Thread(){
				public void run() {
					 logger.trace(mensaje);
					super.run();
				}
			};
			hilo.start();
		} catch (Exception e) {
			logger.error(crearMensaje(payLoad, metaData),e);
		}
		

	}	
	

	/**
	 * Crear mensaje.
	 *
	 * @param payLoad the pay load
	 * @param metaData the meta data
	 * @return the map message
	 */
	private MapMessage crearMensaje(HashMap<String, Object> payLoad, Map<String, String> metaData){
		MapMessage mensaje=new MapMessage();
		mensaje.put(ConstantesLogger.ID_TRANSACCION, idTransaccion);
		mensaje.put(ConstantesLogger.OPERACION, operacion);
		mensaje.put(ConstantesLogger.ORIGEN, origen);
		// The payload is written with HashMap.toString, so each value appears through its own
		// toString, in the map's iteration order.
		mensaje.put(ConstantesLogger.PAYLOAD, payLoad.toString());
		mensaje.put(ConstantesLogger.METADATA, obtenerXML(metaData));
		return mensaje;
	}
	
	/**
	 * Obtener xml.
	 *
	 * @param metaData the meta data
	 * @return the string
	 */
	private String obtenerXML(Map<String, String> metaData){
		// The map {"canal"="web"} gives
		// <metadatos><metadata><nombre>canal</nombre><valor>web</valor></metadata></metadatos>,
		// and an empty map gives <metadatos></metadatos>; keys and values are appended as they
		// are.
		StringBuilder xml=new StringBuilder();
		xml.append(ConstantesLogger.INICIO_XML);
		 Iterator<String> it=metaData.keySet().iterator(); 
		 while (it.hasNext()) {
			String key=it.next();
			xml.append(ConstantesLogger.INICIO_METADATA);
			xml.append(ConstantesLogger.INICIO_NOMBRE);
			xml.append(key);
			xml.append(ConstantesLogger.FIN_NOMBRE);
			xml.append(ConstantesLogger.INICIO_VALOR);
			xml.append(metaData.get(key));
			xml.append(ConstantesLogger.FIN_VALOR);
			xml.append(ConstantesLogger.FIN_METADATA);
		}
		 xml.append(ConstantesLogger.FIN_XML);
		return xml.toString();
	}

	/**
	 * Gets the id transaccion.
	 *
	 * @return the id transaccion
	 */
	public String getIdTransaccion() {
		return idTransaccion;
	}
	
	/**
	 * Gets the stack trace.
	 *
	 * @param excepcion the excepcion
	 * @return the stack trace
	 */
	private String getStackTrace(final Throwable excepcion){
		// A null exception gives an empty string, so the TRAZA_ERROR entry is still present.
		if(excepcion!=null){
			final Writer result=new StringWriter();
			final PrintWriter printWriter=new PrintWriter(result);
			excepcion.printStackTrace(printWriter);		
			return result.toString();
		}else{
			return "";
		}
	}

	/**
	 * Trace.
	 *
	 * @param mensaje the mensaje
	 */
	public void trace(String mensaje) {
		// Because this goes through trace(HashMap, HashMap), it also starts the timing or reports
		// the elapsed time, depending on earlier trace calls.
		HashMap<String, Object> payLoad=new HashMap<>();
		payLoad.put(ConstantesLogger.MENSAJE, mensaje);
		trace(payLoad, new HashMap<String, String>());
	
	}	

}
