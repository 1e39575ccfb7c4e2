// Stand-in for the host runtime: marks a component method that scripts may call.
package io.dcloud.uniapp.common

annotation class UniMethod
