// Tabla de traducción al portugués: clave = texto en español (o "contexto‖texto"); {0} marca un hueco.
FMIdiomas.cargar({
  "Enviar": "Enviar",
  "Cancelar": "Cancelar",
  "Falta el juego.": "Falta o jogo.",
  "¿Salir del juego?": "Sair do jogo?",
  "Seguir jugando": "Continuar jogando",
  "Salir‖Quit": "Sair",
  "Tu mazo tiene {0} cartas y deben ser 40. Ajústalo en Build Deck para jugar en línea.": "Seu deck tem {0} cartas e deve ter 40. Ajuste-o no Build Deck para jogar online."
});
