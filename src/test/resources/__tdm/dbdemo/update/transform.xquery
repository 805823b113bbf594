declare namespace db="java:org.talend.transform.runtime.lib.DatabaseSupport";
<items>{
  for $o in /orders/order
  return (db:update("h2", "update prices set price = ? where id = ?", ("9.50", string($o/id)), ("decimal", "integer")),
    <item id="{$o/id}"/>)
}</items>
