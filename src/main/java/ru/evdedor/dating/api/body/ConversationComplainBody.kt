/*
 * Has no fields, so Gson serializes an instance as an empty object.
 */
package ru.evdedor.dating.api.body

class ConversationComplainBody
