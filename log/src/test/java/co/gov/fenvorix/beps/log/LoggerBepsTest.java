/*
 * Tests LoggerBeps and TimeTracer by attaching a capturing appender to the Log4j logger whose name
 * is the operacion, then reading back each MapMessage event. escuchar must run before the logging
 * call. siguiente then takes the events in order and checks the level and the transaction,
 * operacion and origen fields that every event carries. Each test uses its own operacion names, so
 * the queues of different tests do not mix events.
 */
package co.gov.fenvorix.beps.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.gov.fenvorix.beps.excepciones.DataAccessException;
import co.gov.fenvorix.beps.excepciones.FunctionalException;
import co.gov.fenvorix.beps.excepciones.LogicalException;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.message.MapMessage;
import org.junit.jupiter.api.Test;

/**
 * Each test logs as a caller does and reads the events that reach the Log4j logger of its operacion.
 */
public class LoggerBepsTest {

	/** The Constant METADATOS_VACIOS. */
	private static final String METADATOS_VACIOS = "<metadatos></metadatos>";

	/** The metadata map of metaData() as XML. */
	private static final String METADATOS_CANAL = "<metadatos><metadata><nombre>canal</nombre><valor>web</valor></metadata></metadatos>";

	/** Objeto de negocio serializado por Gson. */
	static class Afiliado {
		String nombre = "Ana";
		int edad = 30;
	}

	/**
	 * Adds an appender to the logger named operacion and returns the events it receives.
	 */
	private static BlockingQueue<LogEvent> escuchar(String operacion) {
		// A blocking queue lets siguiente wait, up to a bound, for each event instead of assuming
		// it has already arrived.
		final BlockingQueue<LogEvent> eventos = new LinkedBlockingQueue<>();
		// The appender is named after the operacion and has no filter and no layout, since the
		// test reads the raw event; true makes it ignore exceptions raised while appending.
		AbstractAppender appender = new AbstractAppender(operacion, null, null, true, Property.EMPTY_ARRAY) {
			public void append(LogEvent evento) {
				// toImmutable copies the event because Log4j may reuse the mutable event instance
				// after append returns.
				eventos.add(evento.toImmutable());
			}
		};
		// An appender must be started before Log4j will deliver events to it.
		appender.start();
		((Logger) LogManager.getLogger(operacion)).addAppender(appender);
		return eventos;
	}

	/**
	 * Waits, bounded, for the next event and checks its level and common fields.
	 */
	private static MapMessage<?, ?> siguiente(BlockingQueue<LogEvent> eventos, Level nivel, LoggerBeps logger, String operacion) throws InterruptedException {
		// The 5 second bound makes a missing event fail the assertion below instead of hanging the
		// test.
		LogEvent evento = eventos.poll(5, TimeUnit.SECONDS);
		assertNotNull(evento, "no event reached the logger " + operacion);
		assertEquals(nivel, evento.getLevel());
		MapMessage<?, ?> mensaje = (MapMessage<?, ?>) evento.getMessage();
		// Every event must carry the transaction id of the logger passed in, so a logger built
		// with a shared id can be checked against the logger that created that id.
		assertEquals(logger.getIdTransaccion(), mensaje.get(ConstantesLogger.ID_TRANSACCION));
		assertEquals(operacion, mensaje.get(ConstantesLogger.OPERACION));
		assertEquals("pruebas", mensaje.get(ConstantesLogger.ORIGEN));
		return mensaje;
	}

	/**
	 * Returns a fresh map on each call, whose XML rendering is METADATOS_CANAL.
	 */
	private static HashMap<String, String> metaData() {
		HashMap<String, String> metaData = new HashMap<>();
		metaData.put("canal", "web");
		return metaData;
	}

	@Test
	public void infoDeMensajeConMetadatosVacios() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("infoMensaje");
		LoggerBeps logger = new LoggerBeps("infoMensaje", "pruebas");
		logger.info("hola");
		MapMessage<?, ?> mensaje = siguiente(eventos, Level.INFO, logger, "infoMensaje");
		// A plain info message is wrapped as a one-entry map under mensaje, and a call with no
		// metadata gives the empty metadatos element.
		assertEquals("{mensaje=hola}", mensaje.get(ConstantesLogger.PAYLOAD));
		assertEquals(METADATOS_VACIOS, mensaje.get(ConstantesLogger.METADATA));
	}

	@Test
	public void infoYErrorConMapas() throws Exception {
		BlockingQueue<LogEvent> eventosInfo = escuchar("infoMapas");
		BlockingQueue<LogEvent> eventosError = escuchar("errorMapas");
		LoggerBeps info = new LoggerBeps("infoMapas", "pruebas");
		LoggerBeps error = new LoggerBeps("errorMapas", "pruebas");
		HashMap<String, Object> payLoad = new HashMap<>();
		payLoad.put("cuenta", 7);
		info.info(payLoad, metaData());
		error.error(payLoad, metaData());
		// info and error given the same maps must render the same payload and metadata, differing
		// only in level.
		for (MapMessage<?, ?> mensaje : new MapMessage<?, ?>[] { siguiente(eventosInfo, Level.INFO, info, "infoMapas"),
				siguiente(eventosError, Level.ERROR, error, "errorMapas") }) {
			assertEquals("{cuenta=7}", mensaje.get(ConstantesLogger.PAYLOAD));
			assertEquals(METADATOS_CANAL, mensaje.get(ConstantesLogger.METADATA));
		}
	}

	@Test
	public void errorDeExcepcionFuncionalLanzadaYCapturada() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("errorFuncional");
		LoggerBeps logger = new LoggerBeps("errorFuncional", "pruebas");
		HashMap<String, Object> payLoad = new HashMap<>();
		payLoad.put("documento", "123");
		FunctionalException lanzada = null;
		try {
			throw new LogicalException(payLoad, metaData(), new IllegalStateException("sin cuenta"));
		} catch (FunctionalException e) {
			lanzada = e;
			logger.error(e);
		}
		// The event is read directly instead of through siguiente, so the test can check the
		// throwable attached to it.
		LogEvent evento = eventos.poll(5, TimeUnit.SECONDS);
		assertNotNull(evento);
		assertEquals(Level.ERROR, evento.getLevel());
		// The caught exception instance itself, not a copy or wrapper, is attached to the event.
		assertSame(lanzada, evento.getThrown());
		MapMessage<?, ?> mensaje = (MapMessage<?, ?>) evento.getMessage();
		String payLoadTexto = mensaje.get(ConstantesLogger.PAYLOAD).toString();
		// A functional exception's payload holds the cause's toString under TRAZA_ERROR plus the
		// exception's own data entries, and no MENSAJE entry.
		assertTrue(payLoadTexto.contains("TRAZA_ERROR=java.lang.IllegalStateException: sin cuenta"), payLoadTexto);
		assertTrue(payLoadTexto.contains("documento=123"), payLoadTexto);
		assertFalse(payLoadTexto.contains(ConstantesLogger.MENSAJE), payLoadTexto);
		assertEquals(METADATOS_CANAL, mensaje.get(ConstantesLogger.METADATA));
	}

	@Test
	public void errorSinErrorInternoFrenteAExcepcionComun() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("errorRamas");
		LoggerBeps logger = new LoggerBeps("errorRamas", "pruebas");
		// With a null cause and an empty data map, the payload is only an empty TRAZA_ERROR entry.
		logger.error(new DataAccessException(new HashMap<String, Object>(), new HashMap<String, String>(), null));
		MapMessage<?, ?> mensaje = siguiente(eventos, Level.ERROR, logger, "errorRamas");
		assertEquals("{TRAZA_ERROR=}", mensaje.get(ConstantesLogger.PAYLOAD));

		// An ordinary exception is logged with its message under MENSAJE and its own toString
		// under TRAZA_ERROR.
		logger.error(new IllegalArgumentException("dato invalido"));
		mensaje = siguiente(eventos, Level.ERROR, logger, "errorRamas");
		String payLoadTexto = mensaje.get(ConstantesLogger.PAYLOAD).toString();
		assertTrue(payLoadTexto.contains("MENSAJE=dato invalido"), payLoadTexto);
		assertTrue(payLoadTexto.contains("TRAZA_ERROR=java.lang.IllegalArgumentException: dato invalido"), payLoadTexto);
	}

	@Test
	public void traceDeInicioYFinConObjetos() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("traceObjetos");
		LoggerBeps logger = new LoggerBeps("traceObjetos", "pruebas");
		HashMap<String, Object> payLoad = new HashMap<>();
		payLoad.put(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA, new Afiliado());
		payLoad.put(ConstantesLogger.OBJETO_CONTEXTO_ENTRADA, metaData());
		// This separate metadata map is handed to both traces; the exit trace writes
		// TIEMPO_EJECUCION into it, which is read back after that trace.
		HashMap<String, String> metaData = new HashMap<>();
		// The first trace is the entry: the business and context objects appear as Gson JSON, as
		// the Afiliado fields nombre and edad show.
		logger.trace(payLoad, metaData);
		String inicio = siguiente(eventos, Level.TRACE, logger, "traceObjetos").get(ConstantesLogger.PAYLOAD).toString();
		assertTrue(inicio.contains("OBJETO_NEGOCIO_ENTRADA={\"nombre\":\"Ana\",\"edad\":30}"), inicio);
		assertTrue(inicio.contains("OBJETO_CONTEXTO_ENTRADA={\"canal\":\"web\"}"), inicio);

		// Sleeping 20 ms makes the measured time at least 0.02 seconds, the lower bound asserted
		// below.
		Thread.sleep(20);
		// The map still holds the entry objects, yet the exit trace must leave them out.
		payLoad.put(ConstantesLogger.OBJETO_NEGOCIO_SALIDA, new Afiliado());
		logger.trace(payLoad, metaData);
		MapMessage<?, ?> mensaje = siguiente(eventos, Level.TRACE, logger, "traceObjetos");
		String fin = mensaje.get(ConstantesLogger.PAYLOAD).toString();
		assertTrue(fin.contains("OBJETO_NEGOCIO_SALIDA={\"nombre\":\"Ana\",\"edad\":30}"), fin);
		assertFalse(fin.contains(ConstantesLogger.OBJETO_NEGOCIO_ENTRADA), fin);
		float tiempo = Float.parseFloat(metaData.get(ConstantesLogger.TIEMPO_EJECUCION));
		// The upper bound of 5 rejects a value in milliseconds, which after the 20 ms sleep would
		// be at least 20.
		assertTrue(tiempo >= 0.02f && tiempo < 5, "TIEMPO_EJECUCION in seconds: " + tiempo);
		assertTrue(fin.contains("TIEMPO_EJECUCION=" + metaData.get(ConstantesLogger.TIEMPO_EJECUCION)), fin);
		assertTrue(mensaje.get(ConstantesLogger.METADATA).toString().contains("<nombre>TIEMPO_EJECUCION</nombre>"));
	}

	@Test
	public void traceDeMensajeSinObjetos() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("traceMensaje");
		LoggerBeps logger = new LoggerBeps("traceMensaje", "pruebas");
		// Without payload objects, the entry trace writes fixed placeholder texts for the missing
		// business and context objects.
		logger.trace("inicio");
		String inicio = siguiente(eventos, Level.TRACE, logger, "traceMensaje").get(ConstantesLogger.PAYLOAD).toString();
		assertTrue(inicio.contains("MENSAJE=inicio"), inicio);
		assertTrue(inicio.contains("OBJETO_NEGOCIO_ENTRADA=No se encontró objeto de entrada de negocio"), inicio);
		assertTrue(inicio.contains("OBJETO_CONTEXTO_ENTRADA=No se encontró objeto de entrada de contexto"), inicio);

		// This second trace on the same logger is logged as the exit, so it reports the missing
		// output object and adds a TIEMPO_EJECUCION entry.
		logger.trace("fin");
		String fin = siguiente(eventos, Level.TRACE, logger, "traceMensaje").get(ConstantesLogger.PAYLOAD).toString();
		assertTrue(fin.contains("MENSAJE=fin"), fin);
		assertTrue(fin.contains("OBJETO_NEGOCIO_SALIDA=No se encontró objeto de salida de negocio"), fin);
		assertTrue(fin.contains(ConstantesLogger.TIEMPO_EJECUCION + "="), fin);
	}

	@Test
	public void unaTransaccionEntreOperaciones() throws Exception {
		BlockingQueue<LogEvent> eventosConsulta = escuchar("consulta");
		BlockingQueue<LogEvent> eventosPago = escuchar("pago");
		LoggerBeps consulta = new LoggerBeps("consulta", "pruebas");
		// The third argument makes pago reuse consulta's transaction id, while a logger built
		// without it gets a new id, as the next line checks.
		LoggerBeps pago = new LoggerBeps("pago", "pruebas", consulta.getIdTransaccion());
		assertNotEquals(consulta.getIdTransaccion(), new LoggerBeps("consulta", "pruebas").getIdTransaccion());
		consulta.info("consultado");
		pago.info("pagado");
		siguiente(eventosConsulta, Level.INFO, consulta, "consulta");
		// consulta is passed instead of pago, so the pago event is checked against the id it
		// shares with consulta.
		siguiente(eventosPago, Level.INFO, consulta, "pago");
	}

	@Test
	public void timeTracerMideYRegistraLaTarea() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("tiempos");
		LoggerBeps logger = new LoggerBeps("tiempos", "pruebas");
		TimeTracer tracer = new TimeTracer(logger, new HashMap<String, String>());
		// inicio with a message logs that message at INFO as a mensaje payload and starts the
		// timing.
		tracer.inicio("comienza");
		assertEquals("{mensaje=comienza}", siguiente(eventos, Level.INFO, logger, "tiempos").get(ConstantesLogger.PAYLOAD));
		Thread.sleep(20);
		tracer.fin("calcular");
		MapMessage<?, ?> mensaje = siguiente(eventos, Level.INFO, logger, "tiempos");
		assertEquals("{mensaje=calcular}", mensaje.get(ConstantesLogger.PAYLOAD));
		// duracion is in milliseconds: after the 20 ms sleep it is at least 20, and fin stores the
		// same value under tiempo_ejecucion in the tracer's metadata map, which the logged XML
		// shows as a valor.
		assertTrue(tracer.duracion() >= 20);
		assertEquals(String.valueOf(tracer.duracion()), tracer.getMetadata().get("tiempo_ejecucion"));
		assertTrue(mensaje.get(ConstantesLogger.METADATA).toString().contains("<valor>" + tracer.duracion() + "</valor>"));

		// getClone shares the same logger and the very same metadata map rather than a copy.
		TimeTracer clon = tracer.getClone();
		assertSame(logger, clon.getLogger());
		assertSame(tracer.getMetadata(), clon.getMetadata());
	}

	@Test
	public void timeTracerSinInicioNoRegistra() throws Exception {
		BlockingQueue<LogEvent> eventos = escuchar("sinInicio");
		TimeTracer tracer = new TimeTracer(new LoggerBeps("sinInicio", "pruebas"), new HashMap<String, String>());
		// fin without a prior inicio logs nothing, as the 300 ms poll returning null shows, and
		// leaves duracion at 0 and the metadata map empty.
		tracer.fin("calcular");
		assertNull(eventos.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(0, tracer.duracion());
		assertTrue(tracer.getMetadata().isEmpty());
	}

}
