package com.melrodex.kveridriverlite

/**
 * Refreshes every car's panels and schedules itself again every repe milliseconds on mHandler.
 */
class ActualizaInterfazRunnable(private val usuario: Mapa.Usuario, private val mapa: Mapa, private val repe: Long): Runnable {
    override fun run() {
        try {
            // Actualizar la interfaz de cada coche
            usuario.lista_coches?.forEach { coche ->
                mapa.actualiza_interfaz_superior(coche)

                // Only the selected car also updates the lower panel.
                if (coche.seleccionado == 1) {
                    mapa.actualiza_interfaz_inferior(coche)
                }
            }
        }
        catch (e: Exception) {
            // Se vuelve a intentar en la siguiente ejecución
        }
        finally {
            // Reposted in finally so one failed refresh never stops the loop.
            mapa.mHandler.postDelayed(this, repe)
        }
    }
}
