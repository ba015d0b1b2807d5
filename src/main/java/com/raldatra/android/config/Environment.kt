/*
 * Lists backend environments, each with an id, display label, URL scheme and host. toString
 * returns only the host, so interpolating an entry into a string yields its hostname.
 */
package com.raldatra.android.config

enum class Environment(private val id: String,
                       private val label: String,
                       val scheme: String,
                       val host: String) {

  PRODUCTION("production", "Production", "https", "sso.travel.example"),
  DEV("dev", "Dev", "https", "sso-dev.test.travel.example"),
  MASTER("master", "Master", "https", "sso-master.test.travel.example"),
  SANDBOX("sandbox", "Sandbox", "https", "sso-sandbox.test.travel.example"),
  RECETTE("recette", "Recette", "https", "sso-recette-ext.test.travel.example");

  override fun toString(): String = host
}
