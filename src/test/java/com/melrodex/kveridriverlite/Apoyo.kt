package com.melrodex.kveridriverlite

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.net.Socket
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.mapsforge.core.model.Point
import org.mapsforge.map.layer.download.TileDownloadLayer
import org.mapsforge.map.layer.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode

/** Starts the fleet-server stand-in (stubs/servidor_flota.py) fresh for every test and stops it after. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class PruebaConServidor {
    private var servidor: Process? = null

    @Before
    fun arrancaServidor() {
        // Stdout is discarded so a full pipe never blocks the server. Stderr goes to the test
        // output to show server errors.
        servidor = ProcessBuilder("python3", "stubs/servidor_flota.py")
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        // Tests start only once port 7001 accepts connections. Otherwise the first request would
        // fail as a network error.
        esperaPuerto(abierto = true)
    }

    @After
    fun paraServidor() {
        servidor?.let {
            it.destroy()
            // destroy only asks the process to stop. Waiting up to 10 s lets it release the port
            // before the next test starts its own.
            it.waitFor(10, TimeUnit.SECONDS)
        }
        // Clearing this lets a test call paraServidor itself: @After then skips destroy, and the
        // port check returns at once.
        servidor = null
        esperaPuerto(abierto = false)
    }

    private fun esperaPuerto(abierto: Boolean) {
        // This polls every 50 ms for up to 10 s. A successful connect counts as open, and any
        // exception counts as closed.
        val fin = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < fin) {
            val escucha = try { Socket("127.0.0.1", 7001).close(); true } catch (e: Exception) { false }
            if (escucha == abierto) return
            Thread.sleep(50)
        }
        throw AssertionError("stand-in port 7001 never " + if (abierto) "opened" else "closed")
    }

    /** Asks the stand-in directly, to read its state. */
    fun pregunta(comando: String): String {
        Socket("127.0.0.1", 7001).use { s ->
            s.getOutputStream().write("GET /?data=$comando HTTP/1.0\r\n\r\n".toByteArray())
            // readBytes returns once the server closes the connection. Only the body after the
            // blank line that ends the headers is returned.
            return String(s.getInputStream().readBytes()).substringAfter("\r\n\r\n")
        }
    }

    /** Runs the main looper until cond holds (Volley answers arrive on other threads). */
    fun esperaQue(cond: () -> Boolean) {
        val fin = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < fin) {
            // With the PAUSED looper, main-thread work such as Volley deliveries runs only here,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        // After 15 s one last check runs, so a miss fails through JUnit with this message.
        assertTrue("condition not met in time", cond())
    }

    /** Logs in through the Login screen; returns the intent Login starts on success. */
    fun entra(nombre: String = "ana", pass: String = "clave1"): Login {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.id_usu).setText(nombre)
        login.findViewById<EditText>(R.id.id_pass).setText(pass)
        login.findViewById<Button>(R.id.id_boton_go).performClick()
        return login
    }

    /** Logs in and opens Mapa with the login answer, as Login does; waits for the first poll. */
    fun abreMapa(nombre: String = "ana", pass: String = "clave1"): Mapa {
        val login = entra(nombre, pass)
        // Login finishes itself after starting Mapa, so isFinishing shows that the login answer
        // was handled.
        esperaQue { login.isFinishing }
        val mapa = abre(shadowOf(login).nextStartedActivity) as Mapa
        esperaQue { Mapa.datos_usuario.lista_coches!!.all { it.marcador != null && it.informacion != null } }
        return mapa
    }

    /** A tap beside a marker, as mapsforge hands it on: the marker's place and the tap point on screen. */
    fun pulsaCerca(marcador: Marker) = marcador.onTap(marcador.latLong, Point(100.0, 100.0), Point(110.0, 105.0))

    fun abre(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val clase = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(clase, intent).setup().get()
    }

    fun siguiente(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    fun ultimoDialogo(): Dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()

    /** Every view under root of that type, in order. */
    fun <T : View> vistas(root: View, tipo: Class<T>): List<T> {
        val lista = mutableListOf<T>()
        // This walks depth-first, root before its children, so the list follows layout order.
        if (tipo.isInstance(root)) lista.add(tipo.cast(root))
        if (root is ViewGroup) for (i in 0 until root.childCount) lista.addAll(vistas(root.getChildAt(i), tipo))
        return lista
    }

    fun textos(root: View): List<String> = vistas(root, TextView::class.java).map { it.text.toString() }

    fun carpetaExterna(activity: Activity): File = activity.getExternalFilesDir(null)!!

    /** Destroys the screen and checks that its map's download threads (private in mapsforge) have ended. */
    fun cierraYCompruebaDescargas(controlador: ActivityController<*>, capa: TileDownloadLayer) {
        // Reflection on the private field tileDownloadThreads. If mapsforge renames it, this fails
        // with NoSuchFieldException.
        val hilos = (TileDownloadLayer::class.java.getDeclaredField("tileDownloadThreads").apply { isAccessible = true }
            .get(capa) as Array<*>).map { it as Thread }
        // The threads must be running before destroy. Otherwise the check after it would pass
        // without proving anything.
        assertTrue(hilos.isNotEmpty() && hilos.all { it.isAlive })
        controlador.destroy()
        // Each thread gets up to 5 s to end after destroy.
        hilos.forEach { it.join(5000) }
        assertTrue(hilos.none { it.isAlive })
    }
}
