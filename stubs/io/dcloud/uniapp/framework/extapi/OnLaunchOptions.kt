// Stand-in for the host runtime's framework: the options that onLaunch receives.
package io.dcloud.uniapp.framework.extapi

class OnLaunchOptions
