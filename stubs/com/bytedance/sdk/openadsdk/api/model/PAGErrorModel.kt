// Stand-in for the Pangle ad SDK's error model: only the members this project calls.
package com.bytedance.sdk.openadsdk.api.model

class PAGErrorModel(val errorCode: Int, val errorMessage: String)
