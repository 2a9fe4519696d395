/*
 * Measures the milliseconds between inicio and fin and logs them at info level through LoggerBeps.
 * fin logs only when inicio has been called first; otherwise it just records the end time.
 * getClone shares the same logger and the same metadata map object.
 */
package co.gov.fenvorix.beps.log;

import java.util.Date;
import java.util.HashMap;

public class TimeTracer {

	private LoggerBeps logger;
	private HashMap<String, String> metadata;
	private Long startTime;
	private Long endTime;

	public TimeTracer(LoggerBeps logger, HashMap<String, String> metadata) {
		super();
		this.logger = logger;
		this.metadata = metadata;
	}

	public void inicio() {
		startTime = new Date().getTime();
		endTime = null;
	}

	public void inicio(String mensaje) {
		startTime = new Date().getTime();
		endTime = null;

		logger.info(mensaje);
	}

	public void fin(String tarea) {
		endTime = new Date().getTime();

		if (startTime != null) {

			// The duration stays in the shared metadata map after this call and is seen by clones
			// and by later calls.
			metadata.put("tiempo_ejecucion", String.valueOf(endTime - startTime));

			HashMap<String, Object> payLoad = new HashMap<>();
			payLoad.put("mensaje", tarea);

			logger.info(payLoad, metadata);

		}
	}

	public long duracion() {
		return endTime == null || startTime == null ? 0 : endTime - startTime;
	}

	public LoggerBeps getLogger() {
		return logger;
	}

	public TimeTracer getClone() {
		return new TimeTracer(logger, metadata);
	}

	public HashMap<String, String> getMetadata() {
		return metadata;
	}

}
