<?xml version="1.0" encoding="utf-8"?>
<e:propertyset xmlns:e="urn:schemas-upnp-org:event-1-0">
<#list stateVariables as variable>
  <e:property>
    <${variable.name}>${variable.stringValue?xml}</${variable.name}>
  </e:property>
</#list>
</e:propertyset>
