// Part of the stand-in for the certificate authority's signing SDK (see BJCASDK.kt).
package cn.org.bjca.sdk.core.values

/** The certificate authority's server: its public one, or its integration (testing) one. */
enum class EnvType { PUBLIC, INTEGRATE }
