for $p in /people/person
return <person>{$p/name}<address>{$p/city}</address>{
  for $t in $p/phone return <phones>{string($t)}</phones>}{$p/amount}{$p/birth}</person>
