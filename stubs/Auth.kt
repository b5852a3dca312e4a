// Stands in for the app's Supabase backend (README, "Backend"): auth (/auth/v1) and the
// `signin` edge function. Users sign up with email and password, or with a Google account
// (/authorize plays Google's page); sessions carry JWT-shaped
// access tokens (HS256, `sub` = user id, `exp`) and single-use refresh tokens.
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random

class User(val id: String, val email: String, val password: String, val createdAt: String, val meta: JsonObject)

class Auth(private val store: Store) {
    val users = HashMap<String, User>()
    private val refreshTokens = HashMap<String, String>()
    private val key = SecretKeySpec(Random.nextBytes(32), "HmacSHA256")
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    private fun fail(status: Int, code: String, msg: String): Nothing = throw ApiError(status, code, msg)
    private fun badLogin(): Nothing = fail(400, "invalid_credentials", "Invalid login credentials")

    /** POST /signup: the account is confirmed at once; its `profiles` row is created with it. */
    fun signUp(body: JsonObject): JsonObject {
        val email = body.s("email")?.trim()?.lowercase()?.takeIf { '@' in it }
            ?: fail(400, "validation_failed", "Unable to validate email address: invalid format")
        val password = body.s("password").orEmpty()
        if (users.values.any { it.email == email }) fail(422, "user_already_exists", "User already registered")
        if (password.length < 6) fail(422, "weak_password", "Password should be at least 6 characters.")
        return session(create(email, password, body["data"] as? JsonObject ?: JsonObject(emptyMap())))
    }

    private fun create(email: String, password: String, meta: JsonObject): User {
        val user = User(newId(), email, password, now(), meta)
        users[user.id] = user
        store.put("profiles", row("id" to user.id, "username" to null,
            "display_name" to (meta.s("full_name") ?: meta.s("name")), "notification_prefs" to emptyMap<String, Any>()))
        return user
    }

    /**
     * GET /authorize?provider=google: plays the provider's page for the account the browser hands
     * it (`login_hint`), whose user is created on its first sign-in, and sends the browser back to
     * `redirect_to` with the session in the fragment (the implicit flow).
     */
    fun authorize(provider: String?, account: String?, redirectTo: String?): String {
        if (provider != "google") fail(400, "validation_failed", "Unsupported provider: provider is not enabled")
        val email = account?.trim()?.lowercase()?.takeIf { '@' in it } ?: fail(400, "validation_failed", "no account")
        val target = redirectTo ?: fail(400, "validation_failed", "no redirect_to")
        val user = users.values.find { it.email == email }
            ?: create(email, newId(), row("full_name" to email.substringBefore('@')))
        val s = session(user)
        return "$target#" + listOf("access_token", "refresh_token", "expires_in", "expires_at", "token_type")
            .joinToString("&") { "$it=${s.s(it)}" }
    }

    /** POST /token?grant_type=password|refresh_token. */
    fun token(grant: String?, body: JsonObject): JsonObject = when (grant) {
        "password" -> {
            val email = body.s("email")?.trim()?.lowercase()
            session(users.values.find { it.email == email && it.password == body.s("password") } ?: badLogin())
        }
        "refresh_token" -> {
            val uid = refreshTokens.remove(body.s("refresh_token"))
                ?: fail(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            session(users[uid] ?: fail(403, "user_not_found", "User from sub claim in JWT does not exist"))
        }
        else -> fail(400, "validation_failed", "unsupported_grant_type")
    }

    /** The `signin` edge function: username (or email) and password to a session. */
    fun signInWithUsername(body: JsonObject): JsonObject {
        val name = (body.s("username") ?: body.s("identifier"))?.trim()?.lowercase() ?: badLogin()
        val uid = store.one("profiles") { it.s("username")?.lowercase() == name }?.s("id")
            ?: users.values.find { it.email == name }?.id
        val user = users[uid]?.takeIf { it.password == body.s("password") } ?: badLogin()
        return session(user)
    }

    fun logout(uid: String) { refreshTokens.values.removeAll { it == uid } }

    fun deleteUser(uid: String) { logout(uid); users.remove(uid) }

    fun userJson(u: User): JsonObject = row("id" to u.id, "aud" to "authenticated", "role" to "authenticated",
        "email" to u.email, "email_confirmed_at" to u.createdAt, "phone" to "", "created_at" to u.createdAt,
        "updated_at" to u.createdAt, "app_metadata" to mapOf("provider" to "email", "providers" to listOf("email")),
        "user_metadata" to u.meta, "identities" to emptyList<Any>())

    private fun session(u: User): JsonObject {
        val exp = System.currentTimeMillis() / 1000 + 3600
        val refresh = newId().replace("-", "")
        refreshTokens[refresh] = u.id
        return row("access_token" to jwt(u, exp), "token_type" to "bearer", "expires_in" to 3600,
            "expires_at" to exp, "refresh_token" to refresh, "user" to userJson(u))
    }

    private fun sign(data: String): String =
        b64.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(data.toByteArray()))

    private fun jwt(u: User, exp: Long): String {
        val head = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = row("sub" to u.id, "email" to u.email, "role" to "authenticated", "aud" to "authenticated",
            "iat" to exp - 3600, "exp" to exp, "session_id" to newId())
        val body = b64.encodeToString(claims.toString().toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    /** The user (`sub`) of a valid, unexpired access token; null for the anon key or anything else. */
    fun uidOf(token: String?): String? {
        val parts = token?.removePrefix("Bearer ")?.trim()?.split('.')?.takeIf { it.size == 3 } ?: return null
        if (sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        if ((claims.l("exp") ?: 0) < System.currentTimeMillis() / 1000) return null
        return claims.s("sub")?.takeIf { it in users }
    }
}
