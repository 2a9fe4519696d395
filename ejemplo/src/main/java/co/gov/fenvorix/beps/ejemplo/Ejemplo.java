/*
 * Logs one balance query through LoggerBeps: an info line, an entry trace carrying the Afiliado, a
 * timed step, an exit trace carrying the updated Afiliado, and an error for a caught exception.
 * The traces and the exception share one metaData map.
 */
package co.gov.fenvorix.beps.ejemplo;

import co.gov.fenvorix.beps.excepciones.FunctionalException;
import co.gov.fenvorix.beps.excepciones.LogicalException;
import co.gov.fenvorix.beps.log.ConstantesLogger;
import co.gov.fenvorix.beps.log.LoggerBeps;
import co.gov.fenvorix.beps.log.TimeTracer;

import java.util.HashMap;

/**
 * The Class Ejemplo: a caller of the library that logs one business operation.
 */
public class Ejemplo {

	/**
	 * The Class Afiliado, the business object of the operation.
	 */
	static class Afiliado {
		String documento = "1020304050";
		String nombre = "Ana";
		double saldo;
	}

	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		LoggerBeps logger = new LoggerBeps("consultarSaldo", "ejemplo");
		logger.info("Inicio de la consulta de saldo");

		Afiliado afiliado = new Afiliado();
		HashMap<String, Object> payLoad = new HashMap<>();
		payLoad.put(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA, afiliado);
		HashMap<String, String> metaData = new HashMap<>();
		metaData.put("canal", "web");
		logger.trace(payLoad, metaData);

		TimeTracer tracer = new TimeTracer(logger, new HashMap<String, String>());
		// inicio must run before fin; without it fin logs nothing and records no duration.
		tracer.inicio();
		afiliado.saldo = 1500000.5;
		tracer.fin("calcularSaldo");

		// The same payLoad map is traced again, so this second call logs the exit, which leaves
		// the entry object out.
		payLoad.put(ConstantesLogger.OBJETO_NEGOCIO_SALIDA, afiliado);
		logger.trace(payLoad, metaData);

		try {
			HashMap<String, Object> datosError = new HashMap<>();
			datosError.put("documento", afiliado.documento);
			throw new LogicalException(datosError, metaData, new IllegalStateException("Afiliado sin cuenta activa"));
		} catch (FunctionalException e) {
			logger.error(e);
		}
	}

}
