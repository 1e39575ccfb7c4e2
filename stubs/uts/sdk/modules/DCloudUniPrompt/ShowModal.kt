// Stand-in for the host runtime's prompt module: the options and result of showModal.
package uts.sdk.modules.DCloudUniPrompt

class ShowModalOptions(
    val title: String? = null,
    val content: String? = null,
    val success: ((res: ShowModalSuccess) -> Unit)? = null
)

/** confirm is true when OK was pressed, false for Cancel. */
class ShowModalSuccess(val confirm: Boolean)
