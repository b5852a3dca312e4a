package com.velvoza.app.data.remote

import io.github.jan.supabase.functions.FunctionRegion
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject

/**
 * Request setup for the account-deletion function call: a POST with an empty
 * JSON object as body and the target region in the `x-region` header.
 */
class DeleteAccountRequest(
    private val region: FunctionRegion,
) : (HttpRequestBuilder) -> Unit {

    override fun invoke(request: HttpRequestBuilder) {
        request.method = HttpMethod.Post
        request.contentType(ContentType.Application.Json)
        // Sends `{}` rather than no body, so the body matches the JSON content type set above.
        request.setBody(buildJsonObject { })
        // The region travels only in this header, not in the body.
        request.header("x-region", region.value)
    }
}
