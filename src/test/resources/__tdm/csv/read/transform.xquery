declare namespace CSV="urn:oaklandsw:rep:csv";
<people>{
  for $p in /CSV:person
  return <person city="{$p/CSV:city}">{string($p/CSV:name)}</person>
}</people>
