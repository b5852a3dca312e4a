package com.velvoza.app.data.remote

import io.github.jan.supabase.functions.FunctionRegion
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Request setup for the username sign-in function call: a POST whose JSON body
 * carries the trimmed `identifier` and the `password`, with the target region
 * in the `x-region` header.
 */
class SignInWithUsernameRequest(
    private val region: FunctionRegion,
    private val username: String,
    private val password: String,
) : (HttpRequestBuilder) -> Unit {

    override fun invoke(request: HttpRequestBuilder) {
        request.method = HttpMethod.Post
        request.contentType(ContentType.Application.Json)
        request.setBody(
            buildJsonObject {
                // Only the identifier is trimmed, so " alice " is sent as "alice"; the password
                // goes unchanged, since spaces may be part of it.
                put("identifier", username.trim())
                put("password", password)
            }
        )
        // Region goes in a header, which keeps the JSON body limited to the two credentials.
        request.header("x-region", region.value)
    }
}
